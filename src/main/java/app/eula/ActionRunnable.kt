/*
 * Runs one of four unrelated actions, chosen by actionId, against a target that is cast to the
 * type that action expects. A target of the wrong type for its id fails with a ClassCastException
 * when run.
 */
package app.eula

import android.content.Intent
import app.printer.select3.SetupWizardPresenter
import app.printer3.PrinterUpdater
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity

class ActionRunnable(
    private val target: Any,
    private val actionId: Int,
) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> {
                val activity = target as EulaActivity
                // The processing dialog is opened only when no fragment tagged "dialog_processing"
                // is attached, so repeated runs do not stack dialogs.
                val isShowing = activity.supportFragmentManager.findFragmentByTag("dialog_processing") != null
                if (!isShowing) {
                    activity.runOnUiThread(androidx.profileinstaller.DialogOpenRunnable(activity, 1))
                }
            }
            1 -> {
                val task = target as PrinterUpdater.ConnectTask
                // The listener must already be set, or the !! throws.
                task.listener!!.onPrinterConnected(task.printer)
            }
            3 -> {
                val activity = target as AbpActivity
                // -1 is Activity.RESULT_OK, returned together with the result extra before the
                // activity closes.
                activity.setResult(-1, Intent().apply {
                    putExtra("abp_activity_result", 1)
                })
                activity.finish()
            }
            else -> {
                // Any actionId other than 0, 1 or 3 lands here.
                val presenter = target as SetupWizardPresenter
                presenter.view!!.setSetupFlag(4, false)
            }
        }
    }
}
