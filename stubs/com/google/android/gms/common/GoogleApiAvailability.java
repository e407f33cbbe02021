// Stand-in for Google Play services' GoogleApiAvailability: the stand-ins are the services, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The stand-ins ship inside the app, so they are present on every phone. */
    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, unlike the library, which reports missing services.
        return ConnectionResult.SUCCESS;
    }

    /** True for the codes a user can fix: services missing (1), update required (2), disabled (3), invalid (9). */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /**
     * The library's dialog offers to resolve the error; this one only informs.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
