/*
 * Kind 0 puts a ConnectTask's presenter into diagnosing mode with state 0 and shows settings; any
 * other kind shows a SelectFragment alert whose OK button is handled by
 * StartActivityResultClickListener.
 */
package app.printer3

import app.dialog.AlertDialogBuilder
import app.printer.select2.StartActivityResultClickListener
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class SetupActionRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val task = target as PrinterUpdater.ConnectTask
                val presenter = task.listener!!
                if (presenter.view != null) {
                    presenter.diagnosing = true
                    // Unlike the other kind-0 runnables, which set state 1, this path sets state 0
                    // together with diagnosing.
                    presenter.state = 0
                    presenter.view!!.showSettings()
                }
            }
            else -> {
                val fragment = target as SelectFragment
                val message = fragment.getString(R.string.setup_action_runnable_message)
                AlertDialogBuilder(fragment.requireActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.setup_action_runnable_ok, StartActivityResultClickListener(fragment))
                    .create()
                    .show()
            }
        }
    }
}
