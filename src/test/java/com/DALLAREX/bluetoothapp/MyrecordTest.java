/*
 * Tests the Myrecord screen with CameraScreensTest's env and tag helpers. Slot A's AA 03 frames
 * start and stop a recording, and AA 02 closes the screen. The list mirrors the files in the
 * screen's folder. open() empties that folder and sets Myrecord=A before the screen is built, so
 * counts start at zero.
 */
package com.DALLAREX.bluetoothapp;

import static com.DALLAREX.bluetoothapp.CameraScreensTest.env;
import static com.DALLAREX.bluetoothapp.CameraScreensTest.tag;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MyrecordTest {
	File dir;

	Myrecord open() throws Exception {
		// env empties this folder and points the screen at slot A.
		dir = env(new File("/storage/sdcard0/Myrecord"), "Myrecord", "A");
		return Robolectric.setupActivity(Myrecord.class);
	}

	@Test
	public void recorder() throws Exception {
		Myrecord a = open();
		ViewGroup list = a.findViewById(R.id.zon_lin);
		// The first AA 03 starts recording: the panel shows and the file exists at once. The
		// second AA 03 stops it and adds a row.
		tag(3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.audio_LinearLayout).getVisibility());
		assertEquals(1, dir.list().length);
		tag(3);
		assertEquals("Recording success", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getChildCount());

		a.findViewById(R.id.set_but).performClick();
		// set_but enters selection, the row tap selects, del_but asks, and the negative button
		// confirms.
		list.getChildAt(0).findViewById(R.id.lin).performClick();
		a.findViewById(R.id.del_but).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, dir.list().length);
		assertEquals(0, list.getChildCount());
		// AA 02 closes the screen.
		tag(2);
		assertTrue(a.isFinishing());
	}

	/** The name is the start time, with no colon, which FAT card storage refuses. */
	@Test
	public void recordingName() throws Exception {
		open();
		tag(3);
		// The file name is the assert message, so a failure shows it.
		assertFalse(dir.list()[0], dir.list()[0].contains(":"));
	}

	/** A folder that cannot be made shows an empty list; closing the screen ends its polling thread. */
	@Test
	public void noFolderAndClose() throws Exception {
		env(null, "Myrecord", "A");
		ActivityController<Myrecord> c = Robolectric.buildActivity(Myrecord.class);
		// Set before setup, under a regular temp file, so the folder can never be made.
		c.get().fileFolder = new File(File.createTempFile("rec", null), "Myrecord");
		Myrecord a = c.setup().get();
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.zon_lin)).getChildCount());
		c.destroy();
		// join waits at most 3 s, so a thread that keeps running fails the test rather than
		// hanging it.
		a.progressThread.join(3000);
		assertFalse(a.progressThread.isAlive());
	}

	@Test
	public void recordingStopsAt30Minutes() throws Exception {
		Myrecord a = open();
		a.luzi();
		// timeHandler is private, hence the reflection.
		Field f = Myrecord.class.getDeclaredField("timeHandler");
		f.setAccessible(true);
		Handler timer = (Handler) f.get(a);
		// The time is in tenths of a second. 17999 leaves the panel shown, and 18000 (30 minutes ×
		// 600) hides it.
		for (int tenths : new int[] { 17999, 18000 }) {
			Message m = timer.obtainMessage();
			m.getData().putInt("time", tenths);
			timer.sendMessage(m);
			ShadowLooper.idleMainLooper();
			assertEquals(tenths == 18000 ? View.INVISIBLE : View.VISIBLE, a.findViewById(R.id.audio_LinearLayout).getVisibility());
		}
	}
}
