/*
 * Shows a progress dialog whose message comes from the "arg_message" argument and whose negative
 * button is handled by ProgressCancelListener. That listener reports the cancel as a fragment
 * result.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import app.printer.select2.BaseDialogFragment

class CancelableProgressDialogFragment : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps don't close it, so it closes only through the cancel
        // result's handler or dismiss().
        setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return try {
            val message: String = requireArguments().getString("arg_message")
                ?: throw IllegalArgumentException("Required value was null.")

            val dialog = ProgressDialog(context)
            dialog.setMessage(message)
            dialog.setButton(
                ProgressDialog.BUTTON_NEGATIVE,
                getString(R.string.DS_Global0130),
                ProgressCancelListener(this)
            )
            dialog
        } catch (e: Exception) {
            // A missing message or any other failure dismisses this fragment and returns the base
            // class's dialog.
            dismiss()
            super.onCreateDialog(savedInstanceState)
        }
    }
}
