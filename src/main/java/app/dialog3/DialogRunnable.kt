/*
 * Runnable whose kind selects the action. Kind 0 shows a WaitDialogFragment on the target
 * activity. Any other value treats the target as a FunctionItemClickHandler.
 */
package app.dialog3

import androidx.fragment.app.FragmentActivity
import app.printer.select2.ActivityActionRunnable
import app.printer.ui.FunctionItemClickHandler

class DialogRunnable(
    private val target: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as FragmentActivity
                val fragment = WaitDialogFragment()
                val fm = activity.supportFragmentManager
                val transaction = fm.beginTransaction()
                transaction.add(fragment, "dialog")
                // Allowing state loss lets the add succeed even after the activity has saved its
                // state, but the dialog may then not be restored.
                transaction.commitAllowingStateLoss()
                return
            }

            else -> {
                val fioSelected = target as FunctionItemClickHandler
                val activity = fioSelected.activity
                // runOnUiThread runs the action at once on the UI thread and otherwise queues it,
                // so launchAbpNotUpdate may run first.
                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                FunctionItemClickHandler.launchAbpNotUpdate(fioSelected, false)
                return
            }
        }
    }
}
