/*
 * Tests both location services with one helper. A start request made through
 * GoogleLocationService.Companion.startService is aimed at the class under test, a second tag is
 * queued by another start command, and a single simulated GPS fix must then be saved for both tags
 * with latitude, longitude and a loss time, after which the service stops itself. Each service
 * gets its own MAC prefix, so the two tests' saved records stay apart. The last test only requires
 * that a null start intent, as a sticky restart brings, throws nothing.
 */
package com.dallarex.mytag.service;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dallarex.mytag.beans.LoseDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service for two tags, gives one GPS fix; both tags get it with a time, and the service stops. */
    private void oneFixForAllQueuedTags(Class<? extends Service> cls, String prefix) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the connection service's start request, pointed at cls
        GoogleLocationService.Companion.startService(app, new LoseDevice(prefix + "1"));
        // setClass keeps the request's extras but points it at cls, so GaoDeLocationService
        // receives the same start request the connection service would send.
        Intent first = shadowOf(app).getNextStartedService().setClass(app, cls);
        ServiceController<? extends Service> controller = Robolectric.buildService(cls, first).create().startCommand(0, 1);
        // The second tag arrives on the same service before any fix, so both tags must be waiting
        // for that one fix.
        controller.withIntent(new Intent(app, cls).putExtra("loseDevice", new LoseDevice(prefix + "2"))).startCommand(0, 2);
        shadowOf(getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        // Only one fix is given; a service that needed one fix per tag would fail the second tag's
        // check.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();

        for (String mac : new String[]{prefix + "1", prefix + "2"}) {
            // A null result means nothing was saved for that MAC; the message names which one.
            LoseDevice saved = new LoseDeviceServiceImpl().findByMac(mac);
            assertNotNull(mac, saved);
            assertEquals(22.5, saved.getLatitude(), 1e-9);
            assertEquals(114.1, saved.getLongitude(), 1e-9);
            assertNotNull(saved.getLoseTime());
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void googleServiceSavesOneFixForAllQueuedTags() {
        oneFixForAllQueuedTags(GoogleLocationService.class, "AA:00:00:00:01:0");
    }

    @Test
    public void gaoDeServiceSavesOneFixForAllQueuedTags() {
        oneFixForAllQueuedTags(GaoDeLocationService.class, "AA:00:00:00:02:0");
    }

    /** A sticky restart after the process was killed brings a null intent; both services take it. */
    @Test
    public void servicesTakeTheNullIntentOfARestart() {
        Robolectric.buildService(GoogleLocationService.class).create().get().onStartCommand(null, 0, 1);
        Robolectric.buildService(GaoDeLocationService.class).create().get().onStartCommand(null, 0, 1);
    }
}
