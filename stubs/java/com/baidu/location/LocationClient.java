// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient (not served; its location
// service is not available here): fixes come from Android's LocationManager (GPS when the option opens
// it and it is on, else the network provider), address parts from Geocoder on a worker thread; the
// listeners are called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each fix starts its own worker thread for the address lookup, so fixes can reach the listeners
 * out of order. The list of listeners is copied on the main thread when each post runs.
 */
public class LocationClient {
    private static boolean agreePrivacy;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("setAgreePrivacy(true) must be called before a LocationClient is made");
        }
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            if (option.scanSpan >= 1000) {
                locationManager.requestLocationUpdates(provider(), option.scanSpan, 0, platformListener, Looper.getMainLooper());
            } else {
                locationManager.requestSingleUpdate(provider(), platformListener, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or provider leaves the client stopped and calls no listener,
            // unlike the Baidu SDK, which reports the failure through a location with an error
            // type.
            started = false;
        }
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        try {
            locationManager.requestSingleUpdate(provider(), platformListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException ignored) {
            // no permission or no provider: no fix
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(platformListener);
    }

    private String provider() {
        if (option.openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return LocationManager.NETWORK_PROVIDER;
    }

    private void deliver(final Location location) {
        final boolean needAddress = option.isNeedAddress;
        new Thread(() -> {
            Address address = null;
            if (needAddress && Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    address = found == null || found.isEmpty() ? null : found.get(0);
                } catch (Exception ignored) {
                    // no geocoder service or no network: the fix goes out without an address
                }
            }
            final BDLocation bdLocation = new BDLocation(location, address);
            mainHandler.post(() -> {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(bdLocation);
                }
            });
        }).start();
    }
}
