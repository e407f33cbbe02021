/*
 * Tests the per-slot screens A_Test, B_Test and E_Test that the hub opens. They must show the
 * tag's name and icon, hide the overlay Rel_dd once connected, and show the values from frames 7
 * and 8. Their buttons must write frames, open screens and store prefs, and a timeout may drop
 * only an unconnected tag. Each test gets a fresh hub from startHub, opens screens with the
 * intents that choose and add return, and destroys the hub afterwards.
 */
package com.DALLAREX.bluetootservice;

import static com.DALLAREX.bluetoothapp.DeviceScanActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.DALLAREX.bluetoothapp.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {
    ActivityController<DeviceScanActivity> hc;

    @Before
    public void setUp() throws Exception {
        hc = startHub();
    }

    @After
    public void tearDown() {
        hc.destroy();
    }

    /** Opens slot A's screen for "Keys" as the hub does; its real 5 s timer is stopped (the tests run its task). */
    A_Test openA() {
        // choose returns the intent the hub would start, so the screen receives the same extras as
        // in the app.
        A_Test a = Robolectric.buildActivity(A_Test.class, choose(hc.get(), KEYS)).setup().get();
        a.timer.cancel();
        return a;
    }

    static String text(Activity a, int id) {
        // Assumes the view with this id is a TextView; any other view type throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button, expects the next started activity to be of class next, and checks the
     * pref value the click stored. A null pref skips the pref check, as for gps_but.
     */
    static void opens(Activity a, int button, Class<?> next, String pref, String value) {
        a.findViewById(button).performClick();
        assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        if (pref != null) {
            assertEquals(value, prefs().getString(pref, ""));
        }
    }

    @Test
    public void aTestShowsTheTagAndDrivesIt() {
        A_Test a = openA();
        assertEquals("Keys", text(a, R.id.textView1));
        assertNotNull(((ImageView) a.findViewById(R.id.imageView1)).getDrawable());
        // Rel_dd stays visible until the link connects, then becomes invisible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.Rel_dd).getVisibility());

        BluetoothGatt g = connect(KEYS);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.Rel_dd).getVisibility());
        // A frame of type 7 with value 80 shows "80" in dl_text; type 8 with 25 shows "25" in
        // wd_text.
        frame(g, 7, 80);
        frame(g, 8, 25);
        assertEquals("80", text(a, R.id.dl_text));
        assertEquals("25", text(a, R.id.wd_text));

        a.findViewById(R.id.findme).performClick();
        assertArrayEquals(new byte[] { (byte) 0xAA, 0x05, (byte) 0xAF }, shadowOf(g).getLatestWrittenBytes());

        opens(a, R.id.zhaox_but, zhaoxji.class, "zhaoxji", "A");
        opens(a, R.id.record_but, Myrecord.class, "Myrecord", "A");
        opens(a, R.id.set_but, SetAll.class, "setall", KEYS);
        opens(a, R.id.settx_but, Set_tx.class, "settx", KEYS);
        opens(a, R.id.setname_but, Set_name.class, "setname", KEYS);

        // gj_but writes its frame, empties Address1, sets Alj to "f", ends slot A's service link
        // and finishes the screen.
        a.findViewById(R.id.gj_but).performClick();
        assertArrayEquals(new byte[] { (byte) 0xAA, 0x07, (byte) 0xB1 }, shadowOf(g).getLatestWrittenBytes());
        assertEquals("", prefs().getString("Address1", "x"));
        assertEquals("f", prefs().getString("Alj", ""));
        assertNull("slot A's link ended", DeviceScanActivity.a_blu.mServiceConnection);
        assertTrue(a.isFinishing());
        // Even after finishing, the screen still answers gps_but by starting Tab.
        opens(a, R.id.gps_but, Tab.class, null, null);
    }

    @Test
    public void timeoutDropsTheTagOnlyWhileNotConnected() {
        A_Test a = openA();
        // Runs the timeout directly; idling shows the toast it posted. Unconnected, the tag's
        // address is cleared and the screen finishes.
        a.timeoutTask.run();
        ShadowLooper.idleMainLooper();
        assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("Address1", "x"));
        assertTrue(a.isFinishing());

        // A second, connected screen: the same timeout leaves Address1 and the screen untouched.
        a = openA();
        connect(KEYS);
        a.timeoutTask.run();
        assertEquals(KEYS, prefs().getString("Address1", ""));
        assertFalse(a.isFinishing());
    }

    /** Each screen's signal polling thread ends when the screen is destroyed. */
    @Test
    public void pollingEndsWithTheScreen() throws Exception {
        ActivityController<A_Test> a = Robolectric.buildActivity(A_Test.class, choose(hc.get(), KEYS)).setup();
        ActivityController<B_Test> b = Robolectric.buildActivity(B_Test.class, add(hc.get(), "11:22:33:44:55:02")).setup();
        ActivityController<E_Test> e = Robolectric.buildActivity(E_Test.class, add(hc.get(), "11:22:33:44:55:05")).setup();
        // B_Test's polling thread is the field rssiThread; A_Test and E_Test use trssi.
        Thread[] polls = { a.get().trssi, b.get().rssiThread, e.get().trssi };
        a.destroy();
        b.destroy();
        e.destroy();
        for (Thread t : polls) {
            // The 2 s bound makes a thread that never ends fail the test instead of hanging it.
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void eTestCameraAndRecorderNameSlotE() {
        // Filling slots with KEYS and one more address sends the third address to slot E, so its
        // camera and recorder buttons must store "E".
        choose(hc.get(), KEYS);
        add(hc.get(), "11:22:33:44:55:02");
        Intent toE = add(hc.get(), "11:22:33:44:55:05");
        E_Test e = Robolectric.buildActivity(E_Test.class, toE).setup().get();
        e.timer.cancel();
        opens(e, R.id.zhaox_but, zhaoxji.class, "zhaoxji", "E");
        opens(e, R.id.record_but, Myrecord.class, "Myrecord", "E");
    }
}
