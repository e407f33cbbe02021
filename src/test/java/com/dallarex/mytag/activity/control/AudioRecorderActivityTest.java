/*
 * Tests AudioRecorderActivity opened for a tag passed as the "swDevice" extra. With permissions
 * granted it must record into MyTag/Recorder on external storage and update the time text and
 * level drawable. It must finish when DeviceStatusNotifier delivers a frame for the tag and
 * release the recorder on destroy. With permissions denied, the save-path text must show
 * toast_no_permission.
 */
package com.dallarex.mytag.activity.control;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.mytag.R;
import com.dallarex.mytag.beans.SwDevice;
import com.dallarex.mytag.utils.DeviceStatusNotifier;

import com.dallarex.mytag.LocalBroadcasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {
    @Before
    public void freshLocalBroadcasts() {
        LocalBroadcasts.reset();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SwDevice tag = new SwDevice("AA:00:00:00:00:11", "Keys", true, null);
    private final String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActivityController<AudioRecorderActivity> open() {
        return Robolectric.buildActivity(AudioRecorderActivity.class,
                new Intent(app, AudioRecorderActivity.class).putExtra("swDevice", tag)).setup();
    }

    /**
     * getDeclaredField sees only fields declared on the owner's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void recordsUntilTheTagsButtonClosesIt() throws Exception {
        shadowOf(app).grantPermissions(perms);
        ActivityController<AudioRecorderActivity> controller = open();
        AudioRecorderActivity activity = controller.get();
        // Advances 2.5 s of main-looper time; the timer text counts whole seconds, so it reads
        // "00:00:02".
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The recorder is reached through two private fields: audioRecorderUtils, then its
        // recorder.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(field(activity, "audioRecorderUtils"), "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        String dir = new File(Environment.getExternalStorageDirectory(), "MyTag/Recorder").getAbsolutePath();
        // Only the directory is checked; the file name is left to the activity.
        assertEquals(dir, new File(recorder.getOutputPath()).getParent());
        assertEquals("00:00:02", ((TextView) activity.findViewById(R.id.mTvRecordingTime)).getText().toString());
        assertEquals(3000, ((ImageView) activity.findViewById(R.id.mImgRecording)).getDrawable().getLevel());

        // Delivers the two-byte frame for this tag; idling runs its receivers, which must close
        // the screen.
        DeviceStatusNotifier.INSTANCE.notifyData(app, tag, new byte[]{(byte) 0xAA, 0x02});
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The recorder must reach STATE_RELEASED only after the full pause, stop and destroy
        // sequence.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void withoutPermissionThePathTextSaysSo() {
        // No permission was granted here; the denial result is delivered directly with request
        // code 1.
        AudioRecorderActivity activity = open().get();
        activity.onRequestPermissionsResult(1, perms,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.toast_no_permission),
                ((TextView) activity.findViewById(R.id.mTvSavePath)).getText().toString());
    }
}
