/*
 * Switches a view between shown and GONE, so a hidden view also gives up its space in the layout.
 */
package com.dallarex.mytag.utils

import android.view.View

object ViewUtils {

    /** Shows the view, or removes it from the layout (GONE). */
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
