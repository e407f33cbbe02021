/*
 * Shows short toasts for any caller, including one whose context belongs to a finishing activity.
 */
package com.dallarex.mytag.activity.control.camera

import android.content.Context
import android.widget.Toast

object ToastUtils {

    /** Shows a short toast; the application context keeps a closing activity from being held. */
    fun show(context: Context, text: String) {
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
