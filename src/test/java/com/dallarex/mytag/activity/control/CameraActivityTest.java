/*
 * Drives CameraActivity under Robolectric with one back-facing shadow camera, camera and storage
 * permissions granted, and a tag passed as the "swDevice" extra. The setup hands the preview a
 * surface by calling the texture listener directly, so the camera path runs before any test acts.
 * Pictures are counted as files in MyTag/Camera under external storage. Frames sent through
 * DeviceStatusNotifier act as presses from a tag. Each test idles the main looper for a second
 * after acting, so posted capture work is done before the count.
 */
package com.dallarex.mytag.activity.control;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.view.TextureView;

import com.dallarex.mytag.R;
import com.dallarex.mytag.activity.control.camera.CameraActivity;
import com.dallarex.mytag.beans.SwDevice;
import com.dallarex.mytag.utils.DeviceStatusNotifier;

import org.junit.After;
import com.dallarex.mytag.LocalBroadcasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SwDevice tag = new SwDevice("AA:00:00:00:00:01", "Keys", true, null);
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void openCamera() {
        // Resets local broadcast state before the screen is built, so every test starts from the
        // same receivers.
        LocalBroadcasts.reset();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class).putExtra("swDevice", tag)).setup();
        activity = controller.get();
        TextureView view = activity.findViewById(R.id.mTextureView);
        // Under Robolectric the TextureView never gets a real surface, so the listener is called
        // by hand with a 640x480 texture and the preview path runs as it would once a surface
        // exists.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
    }

    @After
    public void close() {
        controller.pause().stop().destroy(); // the tag's broadcasts reach no older screen
    }

    private String[] pictures() {
        // list() gives null while the folder does not exist, as before the first picture; that
        // case becomes an empty array, so the count is 0.
        String[] names = new File(Environment.getExternalStorageDirectory(), "MyTag/Camera").list();
        return names == null ? new String[0] : names;
    }

    private void frame(SwDevice from) {
        // Both tests send the same two bytes, so whether a picture follows depends only on which
        // SwDevice is passed as the sender.
        DeviceStatusNotifier.INSTANCE.notifyData(app, from, new byte[]{(byte) 0xAA, 0x03});
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void shutterAndTagButtonTakePictures() {
        activity.findViewById(R.id.mBtnShutter).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pictures().length);
        // A new SwDevice with the opened tag's MAC, not the same object, so the screen must
        // recognise the sender by its data rather than by identity.
        frame(new SwDevice(tag.getDeviceMac(), "Keys", true, null));
        String[] names = pictures();
        assertEquals(2, names.length);
        // The shutter picture and the frame picture must both be JPEGs; the file name is the
        // failure message.
        for (String name : names) assertTrue(name, name.endsWith(".jpg"));
    }

    @Test
    public void anotherTagsFrameIsIgnored() {
        // Same frame from a different MAC: the folder must stay empty.
        frame(new SwDevice("AA:00:00:00:00:02", "Bag", true, null));
        assertEquals(0, pictures().length);
    }
}
