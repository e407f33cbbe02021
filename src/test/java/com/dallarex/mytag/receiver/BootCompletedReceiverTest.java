/*
 * Checks BootCompletedReceiver both ways: called directly with another action it starts no
 * service, while a real BOOT_COMPLETED broadcast, routed through the manifest's receiver and
 * delivered once the main looper idles, starts BluetoothLeService.
 */
package com.dallarex.mytag.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.dallarex.mytag.service.BluetoothLeService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    /** Boot start: the manifest's receiver starts the service on BOOT_COMPLETED; another action starts nothing. */
    @Test
    public void bootStartsTheServiceOtherActionsDoNot() {
        Application app = RuntimeEnvironment.getApplication();
        // Called directly, so this half does not depend on the manifest's intent filter.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
