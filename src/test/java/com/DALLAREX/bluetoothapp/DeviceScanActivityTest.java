/*
 * Tests DeviceScanActivity, the hub. It lists saved and scanned tags, gives each chosen tag one of
 * the slots A, B and E, and opens that slot's screen. startHub clears the hub's static slots and
 * binds real slot services. add, or scanned plus choose, puts a tag in a slot. connect completes
 * the GATT link with the expected service, and frame delivers notify bytes. Order matters: connect
 * needs the GATT that choose created, and frame needs the service that connect added.
 */
package com.DALLAREX.bluetoothapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.Button;
import android.widget.ListView;
import com.DALLAREX.bluetootservice.*;
import com.DALLAREX.mysqlite.StudentDB;
import com.dallarex.blelibrary.BleUuids;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The older app's hub; its static helpers play the tags for the device screen and blu tests too. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    public static final String KEYS = "AA:BB:CC:DD:EE:01";

    /** Serves the slot services, saves the tag "Keys" and starts the hub. */
    public static ActivityController<DeviceScanActivity> startHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These fields are static and outlive each activity, so they are cleared to keep a slot
        // taken in an earlier test from carrying over.
        DeviceScanActivity.a_blu = DeviceScanActivity.b_blu = DeviceScanActivity.e_blu = null;
        DeviceScanActivity.vib = false;
        DeviceScanActivity.boo_sg = true;
        // The adapter is switched on so the hub can scan.
        shadowOf(adapter()).setEnabled(true);
        for (Class<? extends LeService<?>> c : new Class[] { A_BluetoothLeService.class, B_BluetoothLeService.class, E_BluetoothLeService.class }) {
            // Starts each slot service and registers its binder, so the hub's bindService for that
            // class gets a real binder back.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), Robolectric.setupService(c).onBind(null));
        }
        // KEYS is saved before the hub starts, so the hub's first list already shows it as Saved.
        StudentDB.addstu(app, KEYS, "Keys", "keys.jpg");
        return Robolectric.buildActivity(DeviceScanActivity.class).setup();
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("aaa", 0);
    }

    /** A scan finds the tag and it is chosen: returns the screen the hub opens (null if none). */
    public static Intent add(DeviceScanActivity hub, String address) {
        // The button is pressed only when the hub isn't scanning. getSingleLeScanCallback below
        // needs exactly one active scan callback.
        if (!hub.scanning) {
            hub.findViewById(R.id.scan_but).performClick();
        }
        // The name is T plus the address's last character; for example, ...:02 gives T2.
        scanned(address, "T" + address.charAt(address.length() - 1));
        return choose(hub, address);
    }

    static void scanned(String address, String name) {
        BluetoothDevice d = adapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        // Reports the device with RSSI -50 and an empty scan record.
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(d, -50, new byte[0]);
        ShadowLooper.idleMainLooper();
    }

    static String row(DeviceScanActivity hub, String address) {
        ListView list = hub.findViewById(R.id.listView1);
        for (int i = 0; i < list.getCount(); i++) {
            // A substring match finds the row whatever status line follows the address.
            if (list.getItemAtPosition(i).toString().contains(address)) {
                // Returns "index:text", so callers can parse the position and also check the
                // status suffix.
                return i + ":" + list.getItemAtPosition(i);
            }
        }
        // A null here makes choose throw when it parses the position.
        return null;
    }

    /** Chooses the tag's row; returns the screen the hub opens (null if none). */
    public static Intent choose(DeviceScanActivity hub, String address) {
        ListView list = hub.findViewById(R.id.listView1);
        list.performItemClick(null, Integer.parseInt(row(hub, address).split(":")[0]), 0);
        ShadowLooper.idleMainLooper();
        // Null when choosing the tag opens no screen, as when all slots are taken.
        return shadowOf(hub).getNextStartedActivity();
    }

    /** The tag connects and offers its service (notify + write); returns its GATT. */
    public static BluetoothGatt connect(String address) {
        BluetoothDevice d = adapter().getRemoteDevice(address);
        // The newest GATT is the one the slot service opened when the tag was chosen.
        BluetoothGatt g = shadowOf(d).getBluetoothGatts().get(shadowOf(d).getBluetoothGatts().size() - 1);
        // Builds a service with a notify characteristic plus its config descriptor, and a write
        // characteristic, all with BleUuids' ids.
        BluetoothGattService s = new BluetoothGattService(BleUuids.SERVICE_UUID, 0);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(BleUuids.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        n.addDescriptor(new BluetoothGattDescriptor(BleUuids.DESCRIPTOR_UUID, 0));
        s.addCharacteristic(n);
        s.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(g).addDiscoverableService(s);
        shadowOf(g).allowCharacteristicNotification(n);
        // The connection is reported only after the service is discoverable, so the discovery that
        // follows finds it.
        shadowOf(g).notifyConnection(address);
        ShadowLooper.idleMainLooper();
        return g;
    }

    /** The tag sends a notification. */
    public static void frame(BluetoothGatt g, int... bytes) {
        // Narrows ints to bytes so callers can pass 0xAA without casts.
        byte[] v = new byte[bytes.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = (byte) bytes[i];
        }
        // Unlike CameraScreensTest.tag, this passes the real notify characteristic, so it works
        // only after connect().
        shadowOf(g).getGattCallback().onCharacteristicChanged(g, g.getService(BleUuids.SERVICE_UUID).getCharacteristic(BleUuids.NOTIFY_UUID), v);
        ShadowLooper.idleMainLooper();
    }

    ActivityController<DeviceScanActivity> hc;
    DeviceScanActivity hub;

    @Before
    public void setUp() throws Exception {
        hc = startHub();
        hub = hc.get();
    }

    @After
    public void tearDown() {
        // Destroys the hub so each test starts with a fresh one.
        hc.destroy();
    }

    @Test
    public void listsScansConnectsIntoSlotAndRecordsTheDrop() {
        // A saved tag shows its name, two spaces, the address, then a status line.
        assertTrue(row(hub, KEYS).endsWith("Keys  " + KEYS + "\nSaved"));
        ((Button) hub.findViewById(R.id.scan_but)).performClick();
        String tag = "11:22:33:44:55:66";
        scanned(tag, "Tag");
        // An unsaved scan result is marked New.
        assertTrue(row(hub, tag).endsWith("\nNew"));

        Intent screen = choose(hub, tag);
        // Choosing saves the tag in StudentDB and as prefs slot 1 (Address1 and Name1). It also
        // binds slot A and opens A_Test with the tag's address and name.
        Cursor c = StudentDB.queryStudent(hub, tag);
        assertTrue("saved", c.moveToNext());
        c.close();
        SharedPreferences sp = prefs();
        assertEquals(tag, sp.getString("Address1", ""));
        assertEquals("Tag", sp.getString("Name1", ""));
        assertNotNull("slot A's service bound", DeviceScanActivity.a_blu.a_mBluetoothLeService);
        assertEquals(A_Test.class.getName(), screen.getComponent().getClassName());
        assertEquals(tag, screen.getStringExtra(A_Test.EXTRAS_DEVICE_ADDRESS));
        assertEquals("Tag", screen.getStringExtra(A_Test.EXTRAS_DEVICE_NAME));
        // The status reads Connecting now, Connected after connect(), and Saved again after the
        // drop.
        assertTrue(row(hub, tag).endsWith("\nConnecting"));

        BluetoothGatt g = connect(tag);
        assertTrue(row(hub, tag).endsWith("\nConnected"));

        shadowOf(g).notifyDisconnection(tag);
        ShadowLooper.idleMainLooper();
        // A drop clears the slot's address, records the dropped address under dkdz and opens
        // duankai.
        assertEquals("", sp.getString("Address1", ""));
        assertEquals(tag, sp.getString("dkdz", ""));
        assertEquals(duankai.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(row(hub, tag).endsWith("\nSaved"));
    }

    @Test
    public void slotsAreHandedOutAThenBThenE() {
        String b = "11:22:33:44:55:02", e = "11:22:33:44:55:05", more = "11:22:33:44:55:09";
        // KEYS, already saved, takes slot A. The next two tags take B and E, stored as Address2
        // and Address5.
        assertEquals(A_Test.class.getName(), choose(hub, KEYS).getComponent().getClassName());
        assertEquals(B_Test.class.getName(), add(hub, b).getComponent().getClassName());
        assertEquals(E_Test.class.getName(), add(hub, e).getComponent().getClassName());
        assertEquals(b, prefs().getString("Address2", ""));
        assertEquals(e, prefs().getString("Address5", ""));

        blu slotB = DeviceScanActivity.b_blu;
        // Choosing a tag already in a slot reopens its screen without a new bind, so b_blu stays
        // the same object.
        Intent again = choose(hub, b);
        assertEquals(B_Test.class.getName(), again.getComponent().getClassName());
        assertEquals(b, again.getStringExtra(A_Test.EXTRAS_DEVICE_ADDRESS));
        assertSame("no second link", slotB, DeviceScanActivity.b_blu);

        // With A, B and E taken, a fourth tag opens nothing and a toast says so.
        assertNull(add(hub, more));
        assertEquals("All slots are in use", ShadowToast.getTextOfLatestToast());

        // B's tag drops: B is the first free slot again.
        shadowOf(connect(b)).notifyDisconnection(b);
        ShadowLooper.idleMainLooper();
        // Takes duankai's start off the queue, so choose then sees B_Test.
        shadowOf(hub).getNextStartedActivity();
        assertEquals(B_Test.class.getName(), choose(hub, more).getComponent().getClassName());
        assertEquals(more, prefs().getString("Address2", ""));
    }
}
