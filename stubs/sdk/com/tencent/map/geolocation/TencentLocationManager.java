// Stand-in for the Tencent location SDK, which is not served: positions from Android's LocationManager, addresses from its Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TencentLocationManager {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final String UNKNOWN = "Unknown";

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // address look-ups may go to the network, so they run off the main thread
    private final ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "tencent-geocode");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<TencentLocationListener, Registration> registrations = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(context, Locale.getDefault());
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /**
     * Reports fixes to listener on the main thread, every request interval, until removeUpdates. With the
     * cache allowed, the last known fix is reported first. Without a provider or permission nothing is reported.
     */
    public void requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        // Only fixes reach the listener: its onStatusUpdate is never called here, while the
        // Tencent SDK reports provider status changes through it.
        removeUpdates(listener);
        Registration registration = new Registration(
                TencentLocationRequest.copy(TencentLocationRequest.create(), request), listener);
        List<String> present = locationManager.getAllProviders();
        Location last = null;
        try {
            for (String provider : PROVIDERS) {
                if (!present.contains(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0, registration,
                        Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(registration);
            // A missing permission is dropped here without any sign to the caller, while the
            // Tencent SDK's requestLocationUpdates returns a nonzero error code for it.
            return;
        }
        registrations.put(listener, registration);
        if (request.isAllowCache() && last != null) {
            final Location cached = last;
            final Registration reg = registration;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reg.onLocationChanged(cached);
                }
            });
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            locationManager.removeUpdates(registration);
        }
    }

    private boolean isActive(Registration registration) {
        return registrations.get(registration.listener) == registration;
    }

    private class Registration implements LocationListener {

        final TencentLocationRequest request;
        final TencentLocationListener listener;

        Registration(TencentLocationRequest request, TencentLocationListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(final Location location) {
            if (!isActive(this)) {
                return;
            }
            // Every level other than REQUEST_LEVEL_GEO gets the same full address here, while the
            // Tencent SDK returns more detail the higher the requested level.
            if (request.getRequestLevel() == TencentLocationRequest.REQUEST_LEVEL_GEO) {
                listener.onLocationChanged(new AndroidLocation(location, null), TencentLocation.ERROR_OK, "OK");
                return;
            }
            geocodeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Address address = null;
                    int error = TencentLocation.ERROR_OK;
                    String reason = "OK";
                    // Addresses come from the platform Geocoder, not from Tencent's service; when
                    // it finds nothing, the fix is still reported with ERROR_OK and every address
                    // part reads Unknown.
                    try {
                        List<Address> found =
                                geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            address = found.get(0);
                        }
                    } catch (IOException e) {
                        error = TencentLocation.ERROR_NETWORK;
                        reason = String.valueOf(e.getMessage());
                    }
                    final TencentLocation result = new AndroidLocation(location, address);
                    final int resultError = error;
                    final String resultReason = reason;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isActive(Registration.this)) {
                                listener.onLocationChanged(result, resultError, resultReason);
                            }
                        }
                    });
                }
            });
        }
    }

    private static class AndroidLocation implements TencentLocation {

        private final Location location;
        private final Address address;

        AndroidLocation(Location location, Address address) {
            this.location = location;
            this.address = address;
        }

        private static String part(String value) {
            return value == null || value.isEmpty() ? UNKNOWN : value;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public String getProvince() {
            return address == null ? UNKNOWN : part(address.getAdminArea());
        }

        @Override
        public String getCity() {
            if (address == null) {
                return UNKNOWN;
            }
            // some addresses give the city only as the sub-admin area
            return part(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
        }

        @Override
        public String getDistrict() {
            return address == null ? UNKNOWN : part(address.getSubLocality());
        }

        @Override
        public String getStreet() {
            return address == null ? UNKNOWN : part(address.getThoroughfare());
        }

        @Override
        public String getStreetNo() {
            return address == null ? UNKNOWN : part(address.getSubThoroughfare());
        }
    }
}
