/*
 * Drives start-up. With one saved tag, WelcomeActivity must start BluetoothLeService and open
 * nothing yet. The test creates the service from the recorded intent and drains both the main
 * looper and the looper behind backstageHandler. The service must then hold the tag by name and
 * one GATT connection, and Welcome must open SaveListActivity and finish. LocalBroadcasts is reset
 * before the test.
 */
package com.dallarex.mytag.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.dallarex.mytag.activity.main.SaveListActivity;
import com.dallarex.mytag.beans.SwDevice;
import com.dallarex.mytag.service.BluetoothLeService;
import com.dallarex.mytag.storage.RecordManager;
import java.lang.reflect.Field;
import com.dallarex.mytag.LocalBroadcasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Before
    public void freshLocalBroadcasts() {
        LocalBroadcasts.reset();
    }

    static final String MAC = "00:11:22:33:44:01";

    /** Start: Welcome starts the service, which loads and connects the saved tag; then the saved list opens. */
    @Test
    public void startsServiceThenOpensSavedList() throws Exception {
        // Runs AsyncTask work inline, so it completes within the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new RecordManager().saveDevice(new SwDevice(MAC, "Keys", false, null));
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Until the service has done its work, Welcome has only started the service, so no
        // activity launch is recorded yet.
        Intent started = shadowOf(welcome.get()).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());

        // Robolectric does not create a service on startService, so the test builds it from the
        // recorded intent.
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class, started).create();
        shadowOf(Looper.getMainLooper()).idle();
        // backstageHandler runs on its own looper, which idling the main looper does not drain, so
        // it is idled explicitly.
        Field h = BluetoothLeService.class.getDeclaredField("backstageHandler");
        h.setAccessible(true);
        shadowOf(((Handler) h.get(service.get())).getLooper()).idle();
        assertEquals("Keys", service.get().getSwDeviceMap().get(MAC).getDeviceName());
        // Exactly one GATT on the tag's device: a repeated connect would fail here.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().size());
        assertEquals(SaveListActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
        welcome.destroy();
        service.destroy();
    }
}
