/*
 * Checks the app's crash handler: with Set_name and zhaoxji open, an exception on a fresh thread
 * must finish both screens and kill the process. The default handler is cleared first so that only
 * the one zhaoxji installs on creation can run.
 */
package com.DALLAREX.excep;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Process;

import com.DALLAREX.bluetoothapp.CameraScreensTest;
import com.DALLAREX.bluetoothapp.Set_name;
import com.DALLAREX.bluetoothapp.zhaoxji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Test
	public void uncaughtExceptionClosesTheApp() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(null);
		CameraScreensTest.env(new File("/storage/sdcard0/DCIM/Play"));
		Activity name = Robolectric.setupActivity(Set_name.class);
		Activity camera = Robolectric.setupActivity(zhaoxji.class); // its CatchExcep installs UnCeHandler
		// The handler runs on the dying thread, so join waits until it has finished before the
		// checks.
		Thread t = new Thread(() -> { throw new IllegalStateException("crash"); });
		t.start();
		t.join();
		assertTrue(name.isFinishing() && camera.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
