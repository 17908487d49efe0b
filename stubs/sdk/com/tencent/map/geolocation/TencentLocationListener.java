// Stand-in for the Tencent location SDK, which is not served: receives the fixes of TencentLocationManager.
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    int STATUS_DISABLED = 0;
    int STATUS_ENABLED = 1;

    void onLocationChanged(TencentLocation location, int error, String reason);

    /** name is the provider ("gps", "network"), status STATUS_ENABLED or STATUS_DISABLED */
    void onStatusUpdate(String name, int status, String desc);
}
