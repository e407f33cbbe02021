/*
 * Sets LocalBroadcastManager's static mInstance to null by reflection, so the next getInstance
 * builds a new manager with no receivers left from an earlier test; test classes call reset in
 * @Before.
 */
package com.dallarex.mytag;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/** Test support: LocalBroadcastManager is a process-wide singleton; each test starts with a fresh one. */
public final class LocalBroadcasts {
    private LocalBroadcasts() {
    }

    public static void reset() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field is absent, the test fails at once as an AssertionError instead of
            // running with a stale manager.
            throw new AssertionError(e);
        }
    }
}
