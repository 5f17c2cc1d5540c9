/*
 * Runs one of two deferred actions chosen by mode. Mode 0 follows a remote UI page load error.
 * When SessionState.pendingActive is set, it clears the flag and posts RemoteUiRunnable after 500
 * ms; otherwise it shows a retry error dialog at most once per tag. Any other mode moves a setup
 * wizard view to its setup step and shows a message with a failure URL.
 */
package app.ui.handlers

import app.dialog.ConfirmDialog
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.EPRemoteUiActivity
import app.network.SessionState
import app.printer.select3.SetupWizardPresenter
import app.printer.notify.ServerUrls

class RemoteUiRetryTask(val target: Any, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val activity = target as EPRemoteUiActivity
                if (SessionState.pendingActive) {
                    // Because the flag is cleared first, the next failure goes straight to the
                    // error dialog.
                    SessionState.pendingActive = false
                    activity.handler.postDelayed(RemoteUiRunnable(activity, 0), 500L)
                } else {
                    val dialogFrag = activity.supportFragmentManager
                    if (dialogFrag != null &&
                        dialogFrag.findFragmentByTag("REMOTE_UI_ERROR_TAG") == null
                    ) {
                        ConfirmDialog.newWithMessageIds(activity.RemoteUiErrorDialogCallback(), R.string.remote_ui_retry_task_message, R.string.ok, 0, true)
                            .showDialog(dialogFrag, "REMOTE_UI_ERROR_TAG")
                    }
                }
            }
            else -> {
                val presenter = target as SetupWizardPresenter
                presenter.view!!.showSetupStep()
                presenter.view!!.showSetupMessage(ServerUrls.clsFailedWgsUrl)
            }
        }
    }
}
