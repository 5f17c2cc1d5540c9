/*
 * Runs UI steps for the select screen. Each action casts the target to SelectFragment, and any
 * other action value does nothing.
 */
package app.printer.select2

import app.analytics.AnalyticsLogger
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Action 0 finishes an OS-dialog connection; action 1 runs activity action 2 on the UI thread.
 */
class SelectUiRunnable(private val target: Any, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
        val fragment = target as SelectFragment
        // The loading dialog is dismissed before the success is logged and the setup activity is
        // launched.
        fragment.dismissLoadingDialog()
        AnalyticsLogger.logSetupApConnect("connect_success_via_os_dialog", "top")
        fragment.launchSetupActivity()
            }

            1 -> {
                run {
                    val fragment = target as SelectFragment
                    val activity = fragment.mainActivity
                    activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                }
            }
        }
    }
}
