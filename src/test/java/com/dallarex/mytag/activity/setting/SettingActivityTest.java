/*
 * Robolectric tests for SettingActivity: every switch must show its stored preference or its
 * default, and one click must flip both the switch and the stored value. The ring and keep-running
 * items must open the next screen or dialog. A BluetoothLeService created beside the activity
 * shows that the disconnect switch reaches the service's silent mode once the main looper drains.
 * LocalBroadcasts.reset gives each test fresh local-broadcast state.
 */
package com.dallarex.mytag.activity.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.dallarex.mytag.R;
import com.dallarex.mytag.service.BluetoothLeService;
import com.dallarex.mytag.utils.PrefsHelper;
import com.dallarex.mytag.LocalBroadcasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Before
    public void freshLocalBroadcasts() {
        LocalBroadcasts.reset();
    }

    /**
     * The id must belong to a CompoundButton, or the cast throws.
     */
    static boolean on(Activity a, int id) { return ((CompoundButton) a.findViewById(id)).isChecked(); }

    @Test
    public void switchesShowAndStoreSettingsAndItemsOpenRingAndKeepRun() {
        // One key is stored true and one false, so both the stored and the default paths are
        // covered; the camera grant lets the light switch turn on without asking for permission.
        PrefsHelper.INSTANCE.put("key_connect_tip", true);
        PrefsHelper.INSTANCE.put("key_reconnect", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] ids = {R.id.mSwitchConnect, R.id.mSwitchDisConnect, R.id.mSwitchVibrate, R.id.mSwitchLight, R.id.mSwitchReConnect};
        String[] keys = {"key_connect_tip", "key_disconnect_tip", "key_vibrate_tip", "key_light_tip", "key_reconnect"};
        boolean[] shown = {true, true, false, false, false}; // stored, default on, default off, default off, stored
        for (int i = 0; i < ids.length; i++) {
            assertEquals(keys[i], shown[i], on(a, ids[i]));
            a.findViewById(ids[i]).performClick();
            // Reading with the shown value as default means an unwritten key fails the check; for
            // example, vibrate is shown false, so after the click it must read back true.
            assertEquals(keys[i], !shown[i], PrefsHelper.INSTANCE.get(keys[i], shown[i]));
        }
        // After the loop the disconnect switch is off, so once the looper delivers the change the
        // service is silent; turning it back on must clear silent mode.
        ShadowLooper.idleMainLooper();
        assertTrue(service.isSilentMode());
        a.findViewById(R.id.mSwitchDisConnect).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(service.isSilentMode());

        a.findViewById(R.id.mTvRing).performClick();
        // getNextStartedActivity removes the intent it returns, so the later check sees only the
        // battery-optimisation request.
        assertEquals(ChooseRingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.mTvBackstage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dialog_keep_run), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the keep-running dialog must start the request to ignore battery
        // optimisations once the looper drains.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void lightSwitchWithoutCameraPermissionAsksAndStaysOff() {
        // With no camera grant, tapping the light switch must request CAMERA, leave the switch
        // unchecked and leave key_light_tip false.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.mSwitchLight).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(on(a, R.id.mSwitchLight));
        assertEquals(false, PrefsHelper.INSTANCE.get("key_light_tip", false));
    }
}
