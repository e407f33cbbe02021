/*
 * Shows a dialog with the caller's message. When the user taps OK, it sends them to the system
 * prompt that exempts this package from battery optimisation. The exemption is checked at the tap,
 * not when the dialog opens, so an app exempted in between sees no prompt.
 */
package com.dallarex.mytag.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.support.v7.app.AlertDialog
import com.dallarex.mytag.R

/**
 * Asks the system to leave the app out of battery optimisation, so the tag service keeps running.
 */
object PowerWhitelistHelper {

    /**
     * Shows [message]; on OK, and only on API 23+ while the app is still optimised, opens the
     * system's request to ignore battery optimisation for this package.
     */
    @SuppressLint("BatteryLife")
    fun whiteListMatters(activity: Activity, message: String) {
        // Cancel only dismisses the dialog, and nothing is requested. OK does nothing below API
        // 23, or when the package is already exempt.
        AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok) { _, _ ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(activity.getSystemService(Context.POWER_SERVICE) as PowerManager)
                                    .isIgnoringBatteryOptimizations(activity.packageName)) {
                        // The package: uri names this app as the one the prompt is about. Without
                        // it the request has no target.
                        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                Uri.parse("package:" + activity.packageName))
                        try {
                            activity.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // Some systems have no such screen; nothing else can be asked then.
                        }
                    }
                }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
    }
}
