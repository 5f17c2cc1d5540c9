package app.ui.handlers

import app.network.SessionState
import app.printer.select3.SetupWizardPresenter
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.EPRemoteUiActivity

/**
 * Mode 0 expects an EPRemoteUiActivity; any other mode expects a SetupWizardPresenter.
 */
class RemoteUiRunnable(val target: Any, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val activity = target as EPRemoteUiActivity
                // A URL that arrived during the wait is loaded by onCreate of the rebuilt activity;
                // otherwise the retry or error dialog of RemoteUiRetryTask follows.
                if (SessionState.pendingTitle != null) {
                    activity.recreate()
                } else {
                    RemoteUiRetryTask(activity, 0).run()
                }
            }
            else -> {
                val presenter = target as SetupWizardPresenter
                presenter.view!!.setSetupFlag(4, false)
            }
        }
    }
}
