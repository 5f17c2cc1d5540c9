/*
 * Runs a task chosen by kind. For the reduce ink smudges screen it hands work to the UI thread;
 * otherwise it shows a one-button message alert over the select fragment's activity.
 */
package app.ui.handlers

import app.printer.select2.ActivityActionRunnable
import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ReduceInkSmudgesSettingActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ShowMessageRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind){
            0 ->{
                val activity = target as ReduceInkSmudgesSettingActivity
                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
            }
            else ->{
                val fragment = target as SelectFragment
                val builder = AlertDialogBuilder(fragment.mainActivity)
                builder.setMessage(R.string.alert_max_9999)
                builder.setPositiveButton(R.string.applite0401e393, null)
                // Shows directly, so this kind must run on the main thread; the null listener
                // leaves the button just closing the alert.
                builder.show()
            }
        }
    }
}
