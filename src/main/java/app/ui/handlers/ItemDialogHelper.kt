/*
 * Click listener that either asks for confirmation before PrinterRefreshTask on
 * PrinterFunctionMenuActivity or posts null to signal25. The Cancel button only dismisses the
 * dialog.
 */
package app.ui.handlers

import android.view.View

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

import app.dialog.AlertDialogBuilder
import app.dialog3.DismissOnlyClickListener
import app.dialog3.RunThenDismissListener
import app.viewmodel2.ChatbotSignals

class ItemDialogHelper(val target: Any, val kind: Int) : View.OnClickListener {
    // kind 0: confirmation dialog on PrinterFunctionMenuActivity; otherwise posts to ChatbotSignals
    override fun onClick(v: View?) {
        if (kind != 0) {
            val outer = target as ChatbotSignals
            outer.signal25.postValue(null)
            return
        } else {
            run {
                val a = target as PrinterFunctionMenuActivity
                // The inner string resource is substituted into the outer resource's format
                // placeholder.
                val msg = a.getString(R.string.item_dialog_helper_message_674, a.getString(R.string.item_dialog_helper_message))
                // The task is only built here; it is handed to the OK button's listener instead of
                // being run directly.
                val refreshAction = PrinterRefreshTask(a)
                AlertDialogBuilder(a)
                    .setTitle(null)
                    .setMessage(msg)
                    .setPositiveButton(R.string.dialog_ok, RunThenDismissListener(refreshAction))
                    .setNegativeButton(R.string.dialog_cancel, DismissOnlyClickListener())
                    .create()
                    .show()
                // This leaves only the run block; onClick ends right after it anyway.
                return@run
            }
        }
    }
}
