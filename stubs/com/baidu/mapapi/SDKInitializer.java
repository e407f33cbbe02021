// Stand-in for Baidu's SDKInitializer: keeps the application context that the geocoder stand-in (GeoCoder) uses.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context context;

    private SDKInitializer() {
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        SDKInitializer.context = app != null ? app : context;
    }

    /** The context initialize kept. */
    public static synchronized Context getContext() {
        if (context == null) throw new IllegalStateException("call SDKInitializer.initialize(Context) first");
        return context;
    }
}
