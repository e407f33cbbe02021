/*
 * Tests ScanListActivity's 4 s BLE scan against the shadow LE scanner. advertise() registers a
 * scan result built from a device name and a raw scan record. scan() lets the scan time run out
 * and returns the list. The tests cover an empty scan with its toast and stopped scanner, pull to
 * refresh, and a tap that stores the tag, adds it to the service, opens MainActivity and finishes.
 * They also check which advertisers the list keeps.
 */
package com.dallarex.mytag.activity.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallarex.mytag.R;
import com.dallarex.mytag.beans.SwDevice;
import com.dallarex.mytag.service.BluetoothLeService;
import com.dallarex.mytag.storage.RecordManager;

import com.dallarex.mytag.LocalBroadcasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanListActivityTest {
    @Before
    public void freshLocalBroadcasts() {
        LocalBroadcasts.reset();
    }

    /** A tag advertising: its own name (or null), the name in its scan record (or none). */
    private static void advertise(String mac, String name, String recordName) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        byte[] n = recordName == null ? new byte[0] : recordName.getBytes();
        // One AD structure: a length byte counting the type byte plus the name, type 0x09, then
        // the name bytes. "MyTag" gives {6, 0x09, 'M','y','T','a','g'}, and no name gives {1,
        // 0x09}.
        byte[] rec = new byte[n.length + 2];
        rec[0] = (byte) (n.length + 1);
        rec[1] = 0x09; // complete local name
        System.arraycopy(n, 0, rec, 2, n.length);
        // RSSI -50 and timestamp 0 are fixed; no assertion depends on them.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(d, ScanRecord.parseFromBytes(rec), -50, 0));
    }

    /** Starts the screen and lets its 4 s scan run out; returns the list. */
    private static RecyclerView scan(ScanListActivity a) {
        // Four seconds of main-looper time covers the whole scan, so the list is final and the
        // scanner stopped when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return a.findViewById(R.id.mRecyclerView);
    }

    @Test
    public void scanListsTagsAndAddsTheTappedOne() {
        BluetoothLeService service = SaveListActivityTest.service();
        ScanListActivity a = Robolectric.buildActivity(ScanListActivity.class).setup().get();
        assertEquals(0, scan(a).getAdapter().getItemCount());
        assertEquals("No tag found", ShadowToast.getTextOfLatestToast());
        // An empty scan leaves no rows, shows the toast and leaves no active scan behind.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());

        String mac = "11:22:33:44:55:02";
        advertise(mac, "MyTag", null);
        // onRefresh is called directly in place of a swipe. The result was registered before it,
        // so this second scan finds the tag.
        a.onRefresh(); // pull to refresh
        RecyclerView list = scan(a);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(mac, ((TextView) list.getChildAt(0).findViewById(R.id.mTvItemMac)).getText().toString());

        list.getChildAt(0).performClick();
        // The tap must store the tag, add it to the service, start MainActivity with the tag in
        // the "bundle" extra, and finish the scan screen.
        assertEquals(mac, new RecordManager().queryAllDevice().get(0).getDeviceMac());
        assertTrue(service.getSwDeviceMap().containsKey(mac));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SwDevice opened = next.getBundleExtra("bundle").getParcelable("swDevice");
        assertEquals(mac, opened.getDeviceMac());
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanListsOnlyMyTagsTheServiceDoesNotHold() {
        BluetoothLeService service = SaveListActivityTest.service();
        // The service already holds …03, so that tag must stay off the list even though its names
        // match.
        service.addDevice(new SwDevice("11:22:33:44:55:03", "MyTag", false, null));
        advertise("11:22:33:44:55:03", "MyTag", "MyTag");   // already held
        advertise("11:22:33:44:55:04", null, "MyTag");      // name only in the scan record
        advertise("11:22:33:44:55:05", "Other", "MyTag");   // the device's own name wins
        advertise("11:22:33:44:55:06", null, "MyTag2");
        RecyclerView list = scan(Robolectric.buildActivity(ScanListActivity.class).setup().get());
        // Only …04 remains. …03 is held by the service, …05's own name "Other" overrides its
        // record name, and …06's "MyTag2" is not accepted even though it begins with MyTag.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("11:22:33:44:55:04", ((TextView) list.getChildAt(0).findViewById(R.id.mTvItemMac)).getText().toString());
        // The device name of …04 is null, so the row shows the name from the scan record.
        assertEquals("MyTag", ((TextView) list.getChildAt(0).findViewById(R.id.mTvItemName)).getText().toString());
    }
}
