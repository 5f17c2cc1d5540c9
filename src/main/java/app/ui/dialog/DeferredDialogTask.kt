/*
 * Runs a deferred action chosen by kind: kind 0 calls runPendingAction on an IJCopyActivity
 * target, any other kind posts a DialogRunnable to the UI thread of a FunctionItemClickHandler's
 * activity.
 */
package app.ui.dialog

import app.dialog3.DialogRunnable
import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity

class DeferredDialogTask(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                (this.target as IJCopyActivity).runPendingAction()
                return
            }

            else -> {
                // A target of another type throws ClassCastException here.
                val handler = this.target as FunctionItemClickHandler
                val activity = handler.activity
                // Only post the dialog when none is shown yet.
                if (activity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                    activity.runOnUiThread(DialogRunnable(activity, 0))
                }
                return
            }
        }
    }
}
