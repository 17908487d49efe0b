/*
 * Keeps one process-wide listener that asks the Tencent location SDK for a fix and stores the
 * first successful one. requestLocation registers this object with the manager; onLocationChanged
 * saves the fix and unregisters, while errors are ignored and leave the request running until a
 * fix arrives.
 */
package com.cytero.librarys.utils;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * Keeps the app's last location fix for screens that only need to read it (getLocation is null
 * until requestLocation has had a fix).
 */
public class LocationUtils implements TencentLocationListener {

    private static LocationUtils instance;
    private TencentLocationManager locationManager;
    private TencentLocation location;

    private LocationUtils() {
    }

    /**
     * Synchronized so that callers on two threads still share one instance.
     */
    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    public TencentLocation getLocation() {
        return location;
    }

    /** Asks for one fix with its address (request level 3, as the local channel asks); the app calls it once it may locate. */
    public void requestLocation(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        locationManager = TencentLocationManager.getInstance(context.getApplicationContext());
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setRequestLevel(3);
        request.setAllowCache(true);
        locationManager.requestLocationUpdates(request, this);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // An error leaves the stored fix as it was, which may still be null.
        if (error == TencentLocation.ERROR_OK) {
            location = tencentLocation;
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
