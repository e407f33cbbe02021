/*
 * Installs UnCeHandler as the process-wide default handler for uncaught exceptions, and passes
 * screen registration on to SysApplication.
 */
package com.DALLAREX.excep;

import android.app.Activity;
import android.app.Application;

import com.DALLAREX.bluetoothapp.SysApplication;

/**
 * The screens create one and call init(): from then on an uncaught exception on any thread goes
 * to UnCeHandler, which closes the app.
 */
public class CatchExcep extends Application {

	public void init() {
		// Replaces any handler set before, and the new handler holds this object.
		Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));
	}

	// Listed in SysApplication, so the exit after a crash finishes this screen as well.
	public void addActivity(Activity activity) {
		SysApplication.getInstance().addActivity(activity);
	}
}
