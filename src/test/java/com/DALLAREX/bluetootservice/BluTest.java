/*
 * Robolectric tests of how the hub handles one tag in slot A or slot E. After a tag is chosen into
 * a slot and its GATT link is reported connected, incoming frames must start screens and toggle
 * vibration, torch and sounds. A dropped link must play the disconnect sound, and RSSI readings
 * must raise or clear the distance alarm. Each test calls chosen, then connect, then frame from
 * DeviceScanActivityTest, in that order. It reads the blu's private players back by reflection,
 * and the hub started in setUp is destroyed after every test.
 */
package com.DALLAREX.bluetootservice;

import static com.DALLAREX.bluetoothapp.DeviceScanActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import com.DALLAREX.bluetoothapp.DeviceScanActivity;
import com.DALLAREX.bluetoothapp.Myrecord;
import com.DALLAREX.bluetoothapp.zhaoxji;
import com.DALLAREX.mysqlite.StudentDB;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BluTest {
    /**
     * Prefix for sound files named in prefs: file("c.mp3") builds the expected source DIR +
     * "c.mp3".
     */
    static final String DIR = "/storage/sdcard0/Myrecord/";
    ActivityController<DeviceScanActivity> hc;
    DeviceScanActivity hub;

    @Before
    public void setUp() throws Exception {
        // Sounds play; an asset (only www.mp3 here) shows as "asset", a file named in prefs by its path.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The transform ignores both fd and offset, so every descriptor-backed source compares
        // equal to the single DataSource "asset".
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // Registers a camera-flash feature on the shadow package manager, so the phone reports a
        // flash for the torch assertions.
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(flash);
        // commit() writes synchronously, so the sound names are stored before the hub starts and
        // reads them.
        prefs().edit().putString("c", "c.mp3").putString("f", "f.mp3").commit();
        hc = startHub();
        hub = hc.get();
    }

    @After
    public void tearDown() {
        // Destroys the hub started in setUp, so every test begins with a fresh one.
        hc.destroy();
    }

    /** The tag is chosen into its slot with sounds "c" (connect) and "f" (find) named in prefs. */
    blu chosen(String address) {
        // KEYS goes through choose and lands in slot A. Any other address goes through add and is
        // returned as e_blu, so it is only really in slot E if earlier slots are already filled,
        // as slotESoundsLikeSlotA arranges.
        if (address.equals(KEYS)) {
            choose(hub, KEYS);
        } else {
            add(hub, address);
        }
        // Runs after the tag is stored, naming its connect and find sounds by the keys "c" and "f"
        // whose files setUp put in prefs.
        StudentDB.editstuconnect(hub, address, "c");
        StudentDB.editstufind(hub, address, "f");
        return address.equals(KEYS) ? DeviceScanActivity.a_blu : DeviceScanActivity.e_blu;
    }

    /** What the blu's player plays (null when silent). */
    static DataSource sound(blu b, String player) throws Exception {
        // Players are private fields read by name ("player", "playcz", "playtx"); renaming one
        // makes this throw NoSuchFieldException.
        Field f = blu.class.getDeclaredField(player);
        f.setAccessible(true);
        MediaPlayer mp = (MediaPlayer) f.get(b);
        // A player that exists but is stopped counts as silent, so tests compare with null to mean
        // "not playing".
        return mp.isPlaying() ? shadowOf(mp).getDataSource() : null;
    }

    static DataSource file(String name) {
        return DataSource.toDataSource(DIR + name);
    }

    Intent started() {
        // getNextStartedActivity consumes the intent, so successive calls return launches in order
        // and null once none are left. Tests call it once after chosen to drop the launch that
        // chosen itself caused.
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void servicesFoundThenTagButtons() throws Exception {
        blu b = chosen(KEYS);
        started();
        BluetoothGatt g = connect(KEYS);
        // A connected link sets "Alj" to "t" and plays the connect sound on "player".
        assertEquals("t", prefs().getString("Alj", ""));
        assertEquals(file("c.mp3"), sound(b, "player"));

        // Button 1 opens zhaoxji and button 2 opens Myrecord, each storing the slot letter "A"
        // under its own pref.
        frame(g, 0xAA, 1);
        assertEquals(zhaoxji.class.getName(), started().getComponent().getClassName());
        assertEquals("A", prefs().getString("zhaoxji", ""));
        frame(g, 0xAA, 2);
        assertEquals(Myrecord.class.getName(), started().getComponent().getClassName());
        assertEquals("A", prefs().getString("Myrecord", ""));

        // Clears the open-screen markers, which would otherwise block button 3 (see
        // zxZhaoxjiAndMyrecordGuards), and turns on vibration and flash.
        prefs().edit().putString("zhaoxji", "").putString("Myrecord", "").putString("setzd", "true").putString("setsg", "true").commit();
        // The first press of button 3 vibrates, clears boo_sg, sets the torch and plays the find
        // sound on playcz while stopping "player". The second press reverses all of this and
        // releases the camera.
        frame(g, 0xAA, 3);
        assertTrue(shadowOf(DeviceScanActivity.vibrator).isVibrating());
        assertFalse(DeviceScanActivity.boo_sg);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, DeviceScanActivity.camera.getParameters().getFlashMode());
        assertEquals(file("f.mp3"), sound(b, "playcz"));
        assertNull(sound(b, "player"));
        frame(g, 0xAA, 3);
        assertFalse(shadowOf(DeviceScanActivity.vibrator).isVibrating());
        assertTrue(DeviceScanActivity.boo_sg);
        assertTrue(shadowOf(DeviceScanActivity.camera).isReleased());
        assertNull(sound(b, "playcz"));

        // Button 4 plays a bundled asset, which the transform in setUp reports as "asset".
        frame(g, 0xAA, 4);
        System.err.println("DS=" + sound(b, "player") + " " + (sound(b,"player")==null?"":org.robolectric.util.ReflectionHelpers.getField(sound(b,"player"),"dataSource")));
        assertEquals(DataSource.toDataSource("asset"), sound(b, "player"));
    }

    @Test
    public void zxZhaoxjiAndMyrecordGuards() throws Exception {
        blu b = chosen(KEYS);
        started();
        BluetoothGatt g = connect(KEYS);
        // A non-empty "ZX" must block buttons 1 and 2 from starting anything and keep button 3
        // from opening the camera. "setzd" is unset, so no vibration is expected.
        prefs().edit().putString("ZX", "busy").putString("setsg", "true").commit();
        // "f" switches this slot's find sound off, as the assertion on playcz shows.
        StudentDB.editstufif(hub, KEYS, "f");
        frame(g, 0xAA, 1);
        frame(g, 0xAA, 2);
        assertNull("ZX blocks camera and recorder", started());
        frame(g, 0xAA, 3);
        assertNull("ZX blocks the flashlight", DeviceScanActivity.camera);
        assertFalse("vibration off in settings", shadowOf(DeviceScanActivity.vibrator).isVibrating());
        assertNull("find sound off in settings", sound(b, "playcz"));

        StudentDB.editstufif(hub, KEYS, "t");
        // With "ZX" cleared, a "zhaoxji" or "Myrecord" marker equal to this slot's letter makes
        // button 3 do nothing. A marker naming "E" does not.
        prefs().edit().putString("ZX", "").putString("setzd", "true").putString("zhaoxji", "A").commit();
        frame(g, 0xAA, 3);
        assertFalse("camera screen of this slot open: button 3 ignored", shadowOf(DeviceScanActivity.vibrator).isVibrating());
        prefs().edit().putString("zhaoxji", "").putString("Myrecord", "A").commit();
        frame(g, 0xAA, 3);
        assertFalse("recorder of this slot open: button 3 ignored", shadowOf(DeviceScanActivity.vibrator).isVibrating());
        assertNull(sound(b, "playcz"));
        prefs().edit().putString("Myrecord", "E").commit();
        frame(g, 0xAA, 3);
        assertTrue("another slot's recorder does not block", shadowOf(DeviceScanActivity.vibrator).isVibrating());
    }

    /** A dropped tag plays its disconnect sound (a recording "b" named in prefs), and none with its switch off. */
    @Test
    public void droppedTagPlaysItsDisconnectSound() throws Exception {
        prefs().edit().putString("b", "b.mp3").commit();
        StudentDB.editstubreak(hub, KEYS, "b");
        // Without this line, the connect sound would take "player" when the tag comes back and
        // hide the disconnect sound.
        StudentDB.editstuconf(hub, KEYS, "f"); // no connect sound: here the tag comes back at once
        blu b = chosen(KEYS);
        // notifyDisconnection reports the link dropped; idling the main looper runs the posted
        // callbacks before the player is checked.
        shadowOf(connect(KEYS)).notifyDisconnection(KEYS);
        ShadowLooper.idleMainLooper();
        assertEquals(file("b.mp3"), sound(b, "player"));

        // "f" turns the disconnect-sound switch off; chosen is called again so the slot is set up
        // anew before the second drop.
        StudentDB.editstubref(hub, KEYS, "f");
        b = chosen(KEYS);
        shadowOf(connect(KEYS)).notifyDisconnection(KEYS);
        ShadowLooper.idleMainLooper();
        assertNull(sound(b, "player"));
    }

    /** The monitor reads the RSSI (set on the tag) and runs its timer task once. */
    static void reading(blu b, BluetoothGatt g, int rssi) {
        shadowOf(g).setRssi(rssi);
        // getrssi asks the GATT for the RSSI set on it, and the first idle delivers that reading.
        // The task then compares it, and the second idle runs the toast and sound work it posted.
        b.a_mBluetoothLeService.getrssi();
        ShadowLooper.idleMainLooper();
        b.distanceCheckTask.run();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void distanceAlarmPerMode() throws Exception {
        blu b = chosen(KEYS);
        BluetoothGatt g = connect(KEYS);
        // Stops the real timer, so the task runs only when reading() calls it and results stay
        // deterministic.
        b.timer.cancel();
        reading(b, g, -100);
        assertFalse("no mode set: no alarm", b.juli);

        String[] modes = { "near", "centre", "far" };
        // The alarm rises only strictly below the mode's limit. For "near", -80 gives no alarm and
        // -81 raises it.
        int[] limits = { -80, -85, -90 };
        for (int i = 0; i < modes.length; i++) {
            prefs().edit().putString("juli", modes[i]).commit();
            reading(b, g, limits[i]);
            assertFalse(modes[i], b.juli);
            // Overwrites the latest written bytes, so the check below sees the alarm frame from
            // this pass and not one left over from the previous mode.
            b.a_mBluetoothLeService.LostWriteData(new byte[] { 0 });
            reading(b, g, limits[i] - 1);
            assertTrue(modes[i], b.juli);
            assertEquals("The tag is beyond the safe distance(Keys)", ShadowToast.getTextOfLatestToast());
            assertArrayEquals(new byte[] { (byte) 0xAA, 0x05, (byte) 0xAF }, shadowOf(g).getLatestWrittenBytes());
            assertNotNull("alarm sound", sound(b, "playtx"));
            // Clearing uses -80 for every mode. In "far", -91 raises the alarm, -80 keeps it and
            // -79 clears it and stops playtx.
            reading(b, g, -80);
            assertTrue(modes[i], b.juli);
            reading(b, g, -79);
            assertFalse(modes[i], b.juli);
            assertNull(sound(b, "playtx"));
        }
    }

    /** The timer fires before the slot's service is bound: no reading, and the task ends normally. */
    @Test
    public void timerBeforeTheServiceIsBound() {
        // A blu built directly, never bound to its service. Running the task with mode "near" must
        // not throw and must leave juli false.
        blu b = new blu(KEYS, hub, "A");
        b.timer.cancel();
        prefs().edit().putString("juli", "near").commit();
        b.distanceCheckTask.run();
        assertFalse(b.juli);
    }

    /**
     * Shadow whose Camera.open always throws, as when another app holds the camera.
     */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Another app holds the camera: button 3 leaves it free to try again, and the find sound plays. */
    @Test
    @Config(shadows = BusyCamera.class)
    public void flashWhileTheCameraIsBusy() throws Exception {
        blu b = chosen(KEYS);
        BluetoothGatt g = connect(KEYS);
        prefs().edit().putString("setsg", "true").commit();
        frame(g, 0xAA, 3);
        // boo_sg stays true, so the flash state is unchanged and the next press tries again; the
        // find sound still plays.
        assertTrue(DeviceScanActivity.boo_sg);
        assertEquals(file("f.mp3"), sound(b, "playcz"));
    }

    @Test
    public void slotESoundsLikeSlotA() throws Exception {
        // Fills slot A with KEYS and adds one more address before chosen(tag), so the tag is read
        // back through e_blu.
        chosen(KEYS);
        add(hub, "11:22:33:44:55:02");
        String tag = "11:22:33:44:55:05";
        blu e = chosen(tag);
        BluetoothGatt g = connect(tag);
        // On connect, slot E plays its connect sound on "player" and keeps playcz silent, matching
        // slot A.
        assertEquals("connect sound on player", file("c.mp3"), sound(e, "player"));
        assertNull(sound(e, "playcz"));
        frame(g, 0xAA, 3);
        assertEquals("find sound on playcz", file("f.mp3"), sound(e, "playcz"));
        assertNull(sound(e, "player"));
        frame(g, 0xAA, 3);
        assertNull("second press stops it", sound(e, "playcz"));
    }
}
