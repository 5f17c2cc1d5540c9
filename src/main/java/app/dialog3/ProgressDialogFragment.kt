/*
 * Shows a progress dialog whose message is read from the "arg_message" argument that
 * ShowProgressRunnable sets. Back and outside taps can't close it.
 */
package app.dialog3

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import app.printer.select2.BaseDialogFragment

class ProgressDialogFragment : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return try {
            val message: String = requireArguments().getString("arg_message")
                ?: throw IllegalArgumentException("Required value was null.")

            val dialog = ProgressDialog(context)
            dialog.setMessage(message)
            dialog
        } catch (e: Exception) {
            // Missing arguments or a missing message end in dismissing this fragment and returning
            // the base class's dialog.
            dismiss()
            super.onCreateDialog(savedInstanceState)
        }
    }
}
