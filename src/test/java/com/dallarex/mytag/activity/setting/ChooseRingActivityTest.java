/*
 * Tests ChooseRingActivity's three ring groups (connect, disconnect, find), each with three
 * built-in radio buttons and a fourth for a custom ring. A group's choice is stored in PrefsHelper
 * under its KEYS entry as 1 to 4. A custom ring is stored as a RingBean under
 * "key_custom_<group>_ring_path". assertPlaying reads the activity's private "player" field by
 * reflection to check the shadow MediaPlayer's source and state. Menu items, and a fourth option
 * with no saved ring, open CustomRingListActivity for a result with request code 1, 2 or 3 by
 * group.
 */
package com.dallarex.mytag.activity.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.RadioButton;
import com.dallarex.mytag.R;
import com.dallarex.mytag.beans.RingBean;
import com.dallarex.mytag.utils.PrefsHelper;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChooseRingActivityTest {
    /**
     * Index g is both the row g of button IDs and the group whose list opens with request code g +
     * 1.
     */
    static final String[] KEYS = {"key_connect_ring", "key_disconnect_ring", "key_find_ring"};

    @Before
    public void anyMediaPlays() {
        // Each data source gets a default MediaInfo, so the shadow player can prepare and start
        // whatever source the screen sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static ChooseRingActivity open() { return Robolectric.buildActivity(ChooseRingActivity.class).setup().get(); }

    static RadioButton button(Activity a, int id) { return a.findViewById(id); }

    static void assertPlaying(ChooseRingActivity a, String source) throws Exception {
        // The player is private, so it is read by reflection; renaming the field breaks these
        // assertions.
        Field f = ChooseRingActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(a));
        assertEquals(DataSource.toDataSource(source), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    static void assertListOpened(ChooseRingActivity a, int requestCode) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CustomRingListActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
    }

    @Test
    public void storedChoicesAreCheckedRingsAreStoredAndPlayedAndMenuOpensList() throws Exception {
        // Stored choices 2, 3 and 4 mean group g must have button index g + 1 checked: the connect
        // group's second button, the disconnect group's third and the find group's fourth.
        PrefsHelper.INSTANCE.put(KEYS[0], 2);
        PrefsHelper.INSTANCE.put(KEYS[1], 3);
        PrefsHelper.INSTANCE.put(KEYS[2], 4);
        ChooseRingActivity a = open();
        int[][] ids = {
                {R.id.mRBtnConnect1, R.id.mRBtnConnect2, R.id.mRBtnConnect3, R.id.mRBtnConnect4},
                {R.id.mRBtnDisConnect1, R.id.mRBtnDisConnect2, R.id.mRBtnDisConnect3, R.id.mRBtnDisConnect4},
                {R.id.mRBtnFind1, R.id.mRBtnFind2, R.id.mRBtnFind3, R.id.mRBtnFind4}};
        for (int g = 0; g < 3; g++) {
            for (int r = 0; r < 4; r++) assertEquals(KEYS[g] + r, r == g + 1, button(a, ids[g][r]).isChecked());
            // Clicking built-in button r must store r + 1 and play a resource whose id counts up
            // by one across the nine built-in rings, three per group.
            for (int r = 0; r < 3; r++) {
                button(a, ids[g][r]).performClick();
                assertEquals(r + 1, PrefsHelper.INSTANCE.get(KEYS[g], 0));
                assertPlaying(a, "android.resource://com.dallarex.mytag/" + (2131492864 + 3 * g + r));
            }
        }
        int[] menu = {R.id.menu_connect_ring, R.id.menu_disconnect_ring, R.id.menu_find_ring};
        for (int i = 0; i < 3; i++) {
            // Menu item i must open the list with request code i + 1.
            shadowOf(a).clickMenuItem(menu[i]);
            assertListOpened(a, i + 1);
        }
    }

    @Test
    public void fourthOptionOpensListWithoutCustomRingAndPlaysItOnceChosen() throws Exception {
        ChooseRingActivity a = open();
        // With no custom ring saved, choosing the fourth disconnect option opens the list (request
        // code 2) instead of playing anything.
        button(a, R.id.mRBtnDisConnect4).performClick();
        assertListOpened(a, 2);
        RingBean bell = new RingBean("Bell", "Me", "/sdcard/bell.mp3");
        // The returned RingBean must become the button's text and the stored bean, and the group's
        // choice must become 4.
        shadowOf(a).receiveResult(new Intent(a, CustomRingListActivity.class), Activity.RESULT_OK, new Intent().putExtra("bean", bell));
        assertEquals("Bell", button(a, R.id.mRBtnDisConnect4).getText().toString());
        assertEquals(bell, PrefsHelper.INSTANCE.get("key_custom_disconnect_ring_path", RingBean.class));
        assertEquals(4, PrefsHelper.INSTANCE.get(KEYS[1], 1));

        // A new instance must restore the checked fourth option and the ring's name from the
        // stored values.
        ChooseRingActivity b = open();
        assertTrue(button(b, R.id.mRBtnDisConnect4).isChecked());
        assertEquals("Bell", button(b, R.id.mRBtnDisConnect4).getText().toString());
        button(b, R.id.mRBtnDisConnect1).performClick();
        // Once a custom ring exists, choosing it again plays its file path and opens no list.
        button(b, R.id.mRBtnDisConnect4).performClick();
        assertEquals(4, PrefsHelper.INSTANCE.get(KEYS[1], 1));
        assertPlaying(b, "/sdcard/bell.mp3");
        assertNull(shadowOf(b).getNextStartedActivityForResult());
    }

    /** A custom ring whose file was deleted: choosing it again keeps the screen up and plays nothing. */
    @Test
    public void deletedCustomRingIsNotPlayed() throws Exception {
        // Setting this path as a source throws FileNotFoundException in the shadow player, as it
        // would for a deleted file.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new FileNotFoundException("/sdcard/gone.mp3"));
        for (String g : new String[]{"connect", "disconnect", "find"})
            PrefsHelper.INSTANCE.put("key_custom_" + g + "_ring_path", new RingBean("Gone", "Me", "/sdcard/gone.mp3"));
        ChooseRingActivity a = open();
        Field f = ChooseRingActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        for (int id : new int[]{R.id.mRBtnConnect4, R.id.mRBtnDisConnect4, R.id.mRBtnFind4}) {
            button(a, id).performClick();
            // The option stays checked after the failed play, and the player must not be in
            // STARTED.
            assertTrue(button(a, id).isChecked());
            assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) f.get(a)).getState());
        }
    }
}
