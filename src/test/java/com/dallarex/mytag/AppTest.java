/*
 * Checks build-level wiring. The raw ring resources must keep the consecutive ids the code plays
 * them by. The single Application must be both MyApplication and DemoApplication, so both inits
 * run: the map SDK gets the app as its context, PrefsHelper stores values, and RecordManager
 * starts with no devices.
 */
package com.dallarex.mytag;

import android.app.Application;

import com.DALLAREX.bluetoothapp.DemoApplication;
import com.dallarex.mytag.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** The rings are played by number (ChooseRingActivity, BluetoothLeService): the ids are pinned to them. */
    @Test
    public void ringIdsAreTheNumbersTheCodeUses() throws Exception {
        int[] ids = {R.raw.connect1, R.raw.connect2, R.raw.connect3, R.raw.disconnect1, R.raw.disconnect2,
                R.raw.disconnect3, R.raw.find1, R.raw.find2, R.raw.find3};
        Application app = RuntimeEnvironment.getApplication();
        // The ids must follow the listed order one apart: connect1 is the base and find3 is base +
        // 8. Adding or renaming a raw file that sorts among them shifts the ids and fails here.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(2131492864 + i, ids[i]);
            // Opening each number also proves that it resolves to a real raw resource.
            assertNotNull(app.getResources().openRawResource(2131492864 + i));
        }
    }

    /** The manifest's one Application is the tag app's, joined to the older app's (Baidu SDK init). */
    @Test
    public void applicationRunsBothGenerationsInits() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertTrue(app instanceof DemoApplication);
        // SDKInitializer's context equals the app only if DemoApplication's init ran.
        assertEquals(app, com.baidu.mapapi.SDKInitializer.getContext());
        // Stores false and reads it back with default true, so a read that ignored the stored
        // value would return true.
        com.dallarex.mytag.utils.PrefsHelper.INSTANCE.put("key_connect_tip", false);
        assertEquals(false, com.dallarex.mytag.utils.PrefsHelper.INSTANCE.get("key_connect_tip", true));
        assertTrue(new com.dallarex.mytag.storage.RecordManager().queryAllDevice().isEmpty());
    }
}
