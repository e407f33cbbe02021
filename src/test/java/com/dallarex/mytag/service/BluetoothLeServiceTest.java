/*
 * Drives BluetoothLeService against Robolectric's Bluetooth shadows, which play the tag. setUp
 * creates the service, finds the looper behind its private backstageHandler, drains it once and
 * adds one tag; each test then connects, drops or presses buttons through the shadow GATT
 * callbacks. run acts as the clock: main-looper work is handed on, the background looper advances
 * by the given time, and then main-looper broadcasts are delivered, so timed rules are tested by
 * exact advances. Results are read from the collected local broadcasts in sent, the connections
 * the device shadow keeps, the notification tagged with the MAC, and the players counter.
 */
package com.dallarex.mytag.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.*;
import android.content.*;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import com.dallarex.blelibrary.BleCommands;
import com.dallarex.blelibrary.BleUuids;
import com.dallarex.mytag.activity.control.AudioRecorderActivity;
import com.dallarex.mytag.activity.control.camera.CameraActivity;
import com.dallarex.mytag.beans.SwDevice;
import com.dallarex.mytag.utils.DeviceStatusNotifier;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import com.dallarex.mytag.LocalBroadcasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import android.hardware.Camera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The connection service with the tag played by Robolectric's Bluetooth shadows. The service's package is
 * instrumented so that its System.currentTimeMillis (the 90 s window) follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dallarex.mytag.service")
public class BluetoothLeServiceTest {
    /**
     * Every connection, the device-map lookup and the alert notification's tag all use this
     * address.
     */
    static final String MAC = "00:11:22:33:44:02";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Connect-state and read-data local broadcasts in arrival order; lastState and the button test
     * scan it.
     */
    final List<Intent> sent = new ArrayList<>();
    ServiceController<BluetoothLeService> controller;
    BluetoothLeService service;
    /**
     * Looper of the service's backstageHandler; run advances it so the service's delayed jobs fall
     * due.
     */
    Looper back;
    /**
     * Counts MediaPlayer objects created during the test; each ring the tests expect shows up as
     * one more player.
     */
    int players;
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent i) { sent.add(i); }
    };

    @Before
    public void setUp() throws Exception {
        LocalBroadcasts.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowMediaPlayer.setCreateListener((p, s) -> players++);
        IntentFilter f = new IntentFilter(DeviceStatusNotifier.ACTION_CONNECT_STATE);
        f.addAction(DeviceStatusNotifier.ACTION_READ_DATA);
        // Registered before the service is created, so even its first state broadcasts are
        // collected.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, f);
        controller = Robolectric.buildService(BluetoothLeService.class).create();
        service = controller.get();
        // backstageHandler is private and found by name; if it is renamed, every test fails in
        // setUp.
        Field h = BluetoothLeService.class.getDeclaredField("backstageHandler");
        h.setAccessible(true);
        back = ((Handler) h.get(service)).getLooper();
        // Drains whatever the service queued while it was created, before the tag is added.
        run(0);
        // Adding the tag makes the service open a connection, which gatt() then picks up as the
        // newest BluetoothGatt; accept relies on that.
        service.addDevice(new SwDevice(MAC, "Keys", false, null));
    }

    @After
    public void tearDown() {
        // destroyClosesTheConnection builds a fresh controller, so this destroy always acts on a
        // live service.
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    /** Hands main-thread work on, lets ms pass on the service's background thread, then delivers its broadcasts. */
    void run(long ms) {
        // The first idle lets main-thread posts reach the background looper, the timed idle runs
        // what falls due within ms, and the last idle delivers what that work posted back; for
        // example, run(3000) after a loss fires the 3 s alert job and then its broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(back).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The service's own record of the tag, which holds its connect state and connect type.
     */
    SwDevice tag() { return service.getSwDeviceMap().get(MAC); }

    List<BluetoothGatt> gatts() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts();
    }

    /**
     * Each new attempt adds a connection, so gatts().size() counts attempts and the last entry is
     * the live one.
     */
    BluetoothGatt gatt() { return gatts().get(gatts().size() - 1); }

    /** The tag accepts the latest connection: services found, notifications switched on. */
    BluetoothGatt accept() {
        // Builds the layout the service looks up by UUID: a notify characteristic with its
        // descriptor, plus a write characteristic.
        BluetoothGattService s = new BluetoothGattService(BleUuids.SERVICE_UUID, 0);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(BleUuids.NOTIFY_UUID, 16, 1);
        n.addDescriptor(new BluetoothGattDescriptor(BleUuids.DESCRIPTOR_UUID, 1));
        s.addCharacteristic(n);
        s.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.WRITE_UUID, 4, 16));
        BluetoothGatt g = gatt();
        // The service must be discoverable before notifyConnection, so discovery after connecting
        // finds it.
        shadowOf(g).addDiscoverableService(s);
        shadowOf(g).notifyConnection(MAC);
        // Advancing 100 ms and then 300 ms lets the service's delayed steps after connecting fall
        // due in turn, so by return the descriptor is written and the tag reports connected.
        run(100);
        run(300);
        return g;
    }

    /**
     * Calls the GATT callback directly with a failed status and new state 0, as a connect attempt
     * that fails, without going through notifyDisconnection.
     */
    void fail(BluetoothGatt g) { shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, 0); }

    void press(BluetoothGatt g, int cmd) {
        BluetoothGattCharacteristic c = g.getService(BleUuids.SERVICE_UUID).getCharacteristic(BleUuids.NOTIFY_UUID);
        // Sets the value 0xAA followed by the command byte, then drains the main looper so started
        // activities and broadcasts are recorded.
        c.setValue(new byte[] {(byte) 0xAA, (byte) cmd});
        shadowOf(g).getGattCallback().onCharacteristicChanged(g, c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String nextActivity() { return shadowOf(app).getNextStartedActivity().getComponent().getClassName(); }

    SwDevice lastState() {
        SwDevice d = null;
        // Keeps the newest connect-state device, or null if none was sent; callers would then
        // throw on isConnectState.
        for (Intent i : sent) if (DeviceStatusNotifier.ACTION_CONNECT_STATE.equals(i.getAction())) d = i.getParcelableExtra("swDevice");
        return d;
    }

    android.app.Notification alert() {
        // Looked up by tag MAC and id 2; null means no alert is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MAC, 2);
    }

    /** Job: connect, discover, notify, descriptor write → connected; tag buttons AA 01/02/03, each forwarded. */
    @Test
    public void connectsAndActsOnTagButtons() {
        // Vibration must be on for command 03 to vibrate.
        com.dallarex.mytag.utils.PrefsHelper.INSTANCE.put("key_vibrate_tip", true);
        BluetoothGatt g = accept();
        // The last bytes written must be the notification-enable value, meaning notifications were
        // switched on.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(g).getLatestWrittenBytes());
        assertTrue(tag().isConnectState());
        assertTrue(lastState().isConnectState());

        press(g, 0x01);
        assertEquals(CameraActivity.class.getName(), nextActivity());
        press(g, 0x02);
        assertEquals(AudioRecorderActivity.class.getName(), nextActivity());
        press(g, 0x03);
        // Command 03 must create exactly one player and vibrate for 3000 ms.
        assertEquals(1, players);
        assertEquals(3000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        List<Integer> cmds = new ArrayList<>();
        // Byte 1 of each read-data broadcast must be the command, in press order: 1, 2, 3.
        for (Intent i : sent) if (DeviceStatusNotifier.ACTION_READ_DATA.equals(i.getAction())) cmds.add((int) i.getByteArrayExtra("data")[1]);
        assertEquals(List.of(1, 2, 3), cmds);
    }

    /** Rule: after a loss, direct connects (connectType 2) for 90 s, then auto-connect (connectType 0). */
    @Test
    public void reconnectsDirectlyFor90sThenAutomatically() {
        BluetoothGatt g = accept();
        assertEquals(1, tag().getConnectType());
        // The loss must close the old connection and open a second one at once, with type 2.
        shadowOf(g).notifyDisconnection(MAC);
        assertTrue(shadowOf(g).isClosed());
        assertEquals(2, gatts().size());
        assertEquals(2, tag().getConnectType());
        // At 60 s a failed attempt still retries with type 2; 31 s later, 91 s after the loss, the
        // retry switches to type 0, which is why the service's clock has to follow Robolectric's.
        run(60_000);
        fail(gatt());
        assertEquals(3, gatts().size());
        assertEquals(2, tag().getConnectType());
        run(31_000);
        fail(gatt());
        assertEquals(4, gatts().size());
        assertEquals(0, tag().getConnectType());
    }

    /** Rule: "reconnect automatically" off → a loss still alerts, and no new connection is tried. */
    @Test
    public void reconnectSwitchOffAlertsWithoutReconnecting() {
        com.dallarex.mytag.utils.PrefsHelper.INSTANCE.put("key_reconnect", false);
        shadowOf(accept()).notifyDisconnection(MAC);
        // After 3 s there is still only the first connection, yet the alert exists.
        run(3000);
        assertEquals(1, gatts().size());
        assertNotNull(alert());
    }

    /** Rule: the alert (notification, loss location, ring, state) comes 3 s after a loss; a reconnect cancels it. */
    @Test
    public void lossAlertsAfter3sUnlessTheTagReturns() {
        shadowOf(accept()).notifyDisconnection(MAC);
        // The tag returns 2 s after the loss; at 4 s there must be no notification, no location
        // service and a connected state.
        run(2000);
        accept();
        run(2000);
        assertNull(alert());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(lastState().isConnectState());

        shadowOf(gatt()).notifyDisconnection(MAC);
        // With no return, nothing is posted at 2.9 s; at 3.0 s the alert appears, the state turns
        // disconnected, GoogleLocationService starts and one player rings.
        run(2900);
        assertNull(alert());
        run(100);
        assertNotNull(alert());
        assertFalse(lastState().isConnectState());
        assertEquals(GoogleLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, players);
    }

    /** The saved list brings the tag's MAC as its own string; the tag's return within 3 s still cancels the alert. */
    @Test
    public void savedTagReturningWithin3sCancelsItsAlert() {
        // new String(MAC) is equal to MAC but a separate object, so the service must match tags
        // with equals, not by reference.
        ArrayList<SwDevice> saved = new ArrayList<>(List.of(new SwDevice(new String(MAC), "Keys", false, null)));
        // The query-complete broadcast hands the service its saved device list before the tag
        // connects.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.dallarex.mytag.android.bluetooth.action.query_all_device_complete").putParcelableArrayListExtra("listDevice", saved));
        run(0);
        shadowOf(accept()).notifyDisconnection(MAC);
        run(2000);
        accept();
        run(2000);
        assertNull(alert());
    }

    /** Destroying the service closes the tag's connection. */
    @Test
    public void destroyClosesTheConnection() {
        BluetoothGatt g = accept();
        controller.destroy();
        assertTrue(shadowOf(g).isClosed());
        // Without this, tearDown would destroy the same service a second time.
        controller = Robolectric.buildService(BluetoothLeService.class).create();
    }

    /** A camera held by another app: it fails each call. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static, so it outlives a test; the test sets it only around the press and clears it in
         * finally.
         */
        static boolean busy;
        @Implementation protected static Camera open() {
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open();
        }
        @Implementation protected void setParameters(Camera.Parameters p) {
            if (busy) throw new RuntimeException("setParameters failed");
            super.setParameters(p);
        }
    }

    /** Rule: find ring with the light on while another app holds the camera → the ring plays, no crash. */
    @Test
    @Config(shadows = BusyCamera.class)
    public void findRingWithLightWhileTheCameraIsBusy() {
        com.dallarex.mytag.utils.PrefsHelper.INSTANCE.put("key_light_tip", true);
        // The flash and the light setting make the light part of what command 03 does in this
        // test.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH, true);
        BluetoothGatt g = accept();
        BusyCamera.busy = true;
        try {
            press(g, 0x03);
        } finally {
            BusyCamera.busy = false;
        }
        // The ring must still play once while both camera calls throw.
        assertEquals(1, players);
    }

    /** The manifest's target needs no export flag on the service's receivers (Android 14 checks them). */
    @Test
    public void createsUnderReceiverExportChecks() {
        // Enables Robolectric's receiver export-flag check for this creation only; finally clears
        // it so the other tests run without it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            Robolectric.buildService(BluetoothLeService.class).create().destroy();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    /** Rule: open_all_sounds off → the alert has no ring and a quiet notification. */
    @Test
    public void silentSwitchQuietsTheAlert() {
        // Sent as an app-wide broadcast, not a local one; state false turns all sounds off.
        app.sendBroadcast(new Intent("com.dallarex.mytag.android.bluetooth.action.open_all_sounds").putExtra("state", false));
        shadowOf(accept()).notifyDisconnection(MAC);
        run(3000);
        // The alert must use the tag_alert_silent channel and create no player.
        assertEquals("tag_alert_silent", alert().getChannelId());
        assertEquals(0, players);
    }

    /** Rule: the close command, then the loss → disconnected without alert or reconnect. */
    @Test
    public void closeCommandDisconnectsWithoutAlert() {
        BluetoothGatt g = accept();
        service.sendCloseCommand(MAC);
        // The close command's bytes must be the last written; the loss that follows must leave the
        // tag disconnected, with one connection, no alert and no location service, even after 3 s.
        assertArrayEquals(BleCommands.closeDeviceCommand(), shadowOf(g).getLatestWrittenBytes());
        shadowOf(g).notifyDisconnection(MAC);
        run(3000);
        assertFalse(tag().isConnectState());
        assertFalse(lastState().isConnectState());
        assertEquals(1, gatts().size());
        assertNull(alert());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
