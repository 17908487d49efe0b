// Stand-in for the Tencent location SDK, which is not served: a position with its address parts.
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;
    /** the address could not be looked up (no network); the position is still given */
    int ERROR_NETWORK = 1;

    double getLatitude();

    double getLongitude();

    /** The address parts are "Unknown" when the lookup did not give them. */
    String getProvince();

    String getCity();

    String getDistrict();

    String getStreet();

    String getStreetNo();
}
