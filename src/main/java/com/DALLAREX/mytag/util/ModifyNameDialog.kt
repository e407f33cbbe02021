/*
 * Builds the rename dialog from its layout each time it is created. The result goes back through
 * the host activity rather than a stored callback, so the dialog keeps working when it is
 * recreated after a configuration change. A host that does not implement NameChangeListener gets
 * nothing.
 */
package com.dallarex.mytag.util

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.widget.EditText
import com.dallarex.mytag.R

/**
 * Asks for a new name; OK hands the entered text, trimmed, to the host activity's
 * [NameChangeListener]. An empty entry changes nothing.
 */
class ModifyNameDialog : AppCompatDialogFragment() {

    interface NameChangeListener {
        fun onNameChanged(content: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with a null parent because the AlertDialog gives the view its frame through
        // setView.
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_modify_name, null)
        val editText = view.findViewById<EditText>(R.id.mEtName)
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.dialog_modify_name)
                .setView(view)
                .setPositiveButton(R.string.btn_ok) { _, _ ->
                    val name = editText.text.toString().trim()
                    // Input of only whitespace trims to empty and is dropped.
                    if (name.isNotEmpty()) (activity as? NameChangeListener)?.onNameChanged(name)
                }
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
    }
}
