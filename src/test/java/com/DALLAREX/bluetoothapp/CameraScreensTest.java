/*
 * Drives the camera screens zhaoxji, zx_hd and tp_hd, and the Set_tx screen, under Robolectric.
 * The tag is played by injecting notify bytes into slot A's GATT callback, or by slot B's
 * broadcast. Every test first calls env, which sets permissions, the hub's static vibrator, the
 * saved tag row, prefs in the "aaa" file and an emptied picture folder. camera() builds a screen
 * and fires its surface callbacks. The two shadow classes swap in a camera that won't open, or one
 * that delivers its picture later. env, tag and MAC are static so the other screen tests can
 * import them.
 */
package com.DALLAREX.bluetoothapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import com.DALLAREX.bluetootservice.A_BluetoothLeService;
import com.DALLAREX.bluetootservice.B_BluetoothLeService;
import com.DALLAREX.mysqlite.StudentDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
	/**
	 * env saves the tag row under this address, and tag() connects slot A to it.
	 */
	public static final String MAC = "11:22:33:44:55:66";

	/** The hub's part (vibrator, permissions), the tag's row, the prefs and the emptied folder. */
	public static File env(File dir, String... prefs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION");
		// Set directly because no hub activity is started in these tests.
		DeviceScanActivity.vibrator = (Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE);
		// Saves the row with name Keys and picture head.jpg. headPicture expects its file under
		// that name.
		StudentDB.addstu(app, MAC, "Keys", "head.jpg");
		// prefs are key/value pairs, so env(dir, "zhaoxji", "A") stores zhaoxji=A. An odd count
		// throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < prefs.length; i += 2) app.getSharedPreferences("aaa", 0).edit().putString(prefs[i], prefs[i + 1]).commit();
		// mkdirs() is false when the folder already exists, hence the isDirectory check. Only
		// files directly inside are deleted. A null dir skips this and is returned as null.
		if (dir != null && (dir.mkdirs() || dir.isDirectory())) for (File f : dir.listFiles()) f.delete();
		return dir;
	}

	/** Slot A's tag sends the notification AA cmd. */
	public static void tag(int cmd) {
		// Each call starts a fresh service and a new connection to the same device.
		A_BluetoothLeService s = Robolectric.setupService(A_BluetoothLeService.class);
		s.initialize();
		s.connect(MAC);
		List<BluetoothGatt> g = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts();
		// Earlier tag() calls left older GATTs on this device. Only the newest belongs to the
		// service just started.
		BluetoothGatt gatt = g.get(g.size() - 1);
		// No characteristic is passed; the value is 0xAA followed by cmd.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, null, new byte[] { (byte) 0xAA, (byte) cmd });
		// Runs the work the frame posts to the main looper, so the screen has reacted before tag()
		// returns.
		ShadowLooper.idleMainLooper();
	}

	/** The screen that a started, checked to be c. */
	public static Intent next(Activity a, Class<?> c) {
		// Takes the recorded start off the queue, so a second next() on the same activity sees the
		// following start. If nothing was started, i is null and the assert throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T camera(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		SurfaceView v = a.findViewById(R.id.surfaceView); // its surface appears: the screen opens the camera
		for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(v.getHolder());
		return a;
	}

	@Test
	public void remoteCamera() throws Exception {
		// zhaoxji=A ties the camera screen to slot A, the slot tag() drives.
		File play = env(zhaoxji.fileFolder, "zhaoxji", "A");
		zhaoxji a = camera(zhaoxji.class, null);
		a.findViewById(R.id.takepicture).performClick();
		// One tap gives one file in the emptied folder.
		assertEquals(1, play.list().length);
		a.findViewById(R.id.scalePic).performClick();
		// The gallery opened by scalePic lists that one picture.
		GridView grid = Robolectric.buildActivity(ShowPicActivity.class, next(a, ShowPicActivity.class)).setup().get().findViewById(R.id.pic_grid);
		assertEquals(1, grid.getAdapter().getCount());
		a.onDestroy(); // a is gone, its receiver with it

		// Emptied again so the count after the remote capture starts from zero.
		play.listFiles()[0].delete();
		RuntimeEnvironment.getApplication().getSharedPreferences("aaa", 0).edit().putString("zhaoxji", "A").commit();
		zhaoxji b = camera(zhaoxji.class, null);
		// AA 03 takes a picture and leaves the screen open. AA 01 below closes it.
		tag(3);
		assertEquals(1, play.list().length);
		assertFalse(b.isFinishing());
		tag(1);
		assertTrue(b.isFinishing());
	}

	/** AA 02 twice gives the first camera back; then one AA 03 takes one picture. */
	@Test
	public void remoteCameraSwitchesBack() throws Exception {
		env(zhaoxji.fileFolder, "zhaoxji", "A");
		zhaoxji a = camera(zhaoxji.class, null);
		tag(2);
		// Each AA 02 switches camera: the index goes 0, 1, then back to 0.
		assertEquals(1, a.cameraIndex);
		tag(2);
		assertEquals(0, a.cameraIndex);
		tag(3);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void headPicture() throws Exception {
		// settx holds the tag's MAC, so Set_tx edits that row. Both zx_hd and tp_hd write its
		// picture, head.jpg, in zx_hd's folder.
		File head = new File(env(zx_hd.fileFolder, "settx", MAC), "head.jpg");
		Set_tx t = Robolectric.setupActivity(Set_tx.class);
		t.findViewById(R.id.zx_but).performClick();
		// zx_but opens zx_hd. One capture there saves the head picture and closes the screen.
		zx_hd z = camera(zx_hd.class, next(t, zx_hd.class));
		z.findViewById(R.id.takepicture).performClick();
		assertTrue(head.exists() && z.isFinishing());

		// tp_but opens tp_hd, which asks another app for a picture through startActivityForResult.
		t.findViewById(R.id.tp_but).performClick();
		tp_hd p = Robolectric.buildActivity(tp_hd.class, next(t, tp_hd.class)).setup().get();
		File picked = File.createTempFile("pick", ".jpg");
		try (FileOutputStream o = new FileOutputStream(picked)) { o.write("pic".getBytes()); }
		// The result is replayed with the request's own intent, so tp_hd's request code matches.
		// The uri points at a temp file holding the three bytes "pic".
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// The picked file's bytes replace head.jpg exactly, and tp_hd closes.
		assertEquals("pic", new String(Files.readAllBytes(head.toPath())));
		assertTrue(p.isFinishing());
	}

	/** A phone with a flash whose camera will not open. */
	@Implements(Camera.class)
	public static class NoCamera extends ShadowCamera {
		/**
		 * Every open fails, and each screen must still stay open.
		 */
		@Implementation
		protected static Camera open(int id) { throw new RuntimeException("Fail to connect to camera service"); }
	}

	/** As on a phone: a capture stops the preview and its picture comes later; no capture without preview. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback r, Camera.PictureCallback j) {
			if (!isPreviewing()) throw new RuntimeException("takePicture failed");
			stopPreview();
			// Posting holds the picture callback until the main looper idles, so tests idle it
			// before checking toasts. A second capture requested in between finds the preview
			// stopped and throws.
			new Handler(Looper.getMainLooper()).post(() -> super.takePicture(s, r, j));
		}
	}

	/** With no camera, the surface's size and taps on the preview and flash leave both screens open. */
	@Test
	@Config(shadows = NoCamera.class)
	public void noCamera() throws Exception {
		env(zhaoxji.fileFolder, "zhaoxji", "A");
		FeatureInfo flash = new FeatureInfo();
		flash.name = PackageManager.FEATURE_CAMERA_FLASH;
		// The flash feature is declared so the flash path runs even though the camera never
		// opened.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(flash);
		for (Activity a : new Activity[] { camera(zhaoxji.class, null), camera(zx_hd.class, null) }) {
			SurfaceView v = a.findViewById(R.id.surfaceView);
			// surfaceChanged arrives with a size while no camera is open.
			for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) cb.surfaceChanged(v.getHolder(), 0, 176, 144);
			v.performClick();
			a.findViewById(R.id.sg_but).performClick();
			assertFalse(a.isFinishing());
		}
	}

	/** Slot B's AA 03 delivered twice takes one picture; a failed save says so and the next photo works. */
	@Test
	@Config(shadows = PhoneCamera.class)
	public void captureOnPhone() throws Exception {
		// settx=none names a MAC with no saved row, which the zx_hd part at the end depends on.
		File play = env(zhaoxji.fileFolder, "zhaoxji", "B", "settx", "none");
		zhaoxji a = camera(zhaoxji.class, null);
		// Slot B's screen reads the frame from the static data_s, so data_s is set before the
		// broadcast, which carries only the action.
		B_BluetoothLeService.data_s = new byte[] { (byte) 0xAA, 3 };
		Intent i = new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE_B");
		a.sendBroadcast(i);
		// The same frame arrives twice before the looper runs. With PhoneCamera a second capture
		// would throw, so the single toast shows only one picture was taken.
		a.sendBroadcast(i);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowToast.shownToastCount());
		// A subfolder that is never created makes the save fail. fileFolder is static, so finally
		// restores it for the steps below and for other tests.
		zhaoxji.fileFolder = new File(play, "gone/Play");
		try {
			a.findViewById(R.id.takepicture).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("Take photos failed", ShadowToast.getTextOfLatestToast());
		} finally {
			zhaoxji.fileFolder = play;
		}
		a.findViewById(R.id.takepicture).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Take photos success", ShadowToast.getTextOfLatestToast());

		zx_hd z = camera(zx_hd.class, null); // no head row for "none"
		z.findViewById(R.id.takepicture).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Take photos failed", ShadowToast.getTextOfLatestToast());
		// Once settx names the saved row, the same capture succeeds and closes zx_hd.
		RuntimeEnvironment.getApplication().getSharedPreferences("aaa", 0).edit().putString("settx", MAC).commit();
		z.findViewById(R.id.takepicture).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(z.isFinishing());
	}
}
