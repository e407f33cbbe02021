/*
 * A lazily created registry of the screens, guarded by its own lock. Screens call addActivity in
 * onCreate; exit finishes every registered screen that has not yet been collected and then kills
 * the process.
 */
package com.DALLAREX.bluetoothapp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the older app's screens so that exit() can close them all and end the process. Weak keys:
 * a screen closed on its own does not stay held here.
 */
public class SysApplication {
	private static SysApplication instance;
	private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		synchronized (this) {
			// Loops over a copy with strong references, so garbage collection cannot clear an
			// entry in the middle of the loop.
			for (Activity activity : new ArrayList<Activity>(activities)) {
				activity.finish();
			}
			activities.clear();
		}
		// Runs after the lock is released; the process ends without waiting for the finished
		// screens to close.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
