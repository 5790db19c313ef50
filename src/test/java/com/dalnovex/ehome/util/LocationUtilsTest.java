/*
 * Robolectric test of LocationUtils' shared instance. With fine location granted, GPS enabled and
 * a last known fix, a first lookup without updates is followed by a lookup with
 * setUpdateLocation(true), and the LocationManager must then hold exactly one update listener.
 */
package com.dalnovex.ehome.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    /** A lookup with updates, after an earlier one-time lookup left a fix, registers for updates. */
    @Test
    public void lookupWithUpdatesAfterAnEarlierFixRegistersForUpdates() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the permission and the enabled GPS provider are set so that the lookup reaches the
        // LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // This first callback is set before updates are turned on, so it is the one-time lookup
        // that leaves a fix behind.
        LocationUtils.getInstance(app).setAddressCallback(address -> { });
        // The instance is fetched again from getInstance and the update flag is set on it before
        // the second callback.
        LocationUtils utils = LocationUtils.getInstance(app);
        utils.setUpdateLocation(true);
        utils.setAddressCallback(address -> { });
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
    }
}
