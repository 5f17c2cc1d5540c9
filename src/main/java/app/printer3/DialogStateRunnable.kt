/*
 * Picks an action by kind and casts target to match: kind 0 hides the update view of a
 * ConnectTask's presenter, kind 1 sends back to a ComponentDialog, kind 2 shows an alert with one
 * OK button, and any other kind marks Wi-Fi setup on a SetupWizardPresenter as unavailable and
 * queues a check-network dialog event.
 */
package app.printer3

import app.dialog.AlertDialogBuilder
import androidx.fragment.app.FragmentActivity
import app.printer.notify.SingleUseGate
import app.printer.select3.SetupWizardPresenter
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class DialogStateRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val task = target as PrinterUpdater.ConnectTask
                // listener is asserted non-null, so a null listener throws before the view check
                // is reached.
                val presenter = task.listener!!
                if (presenter.view != null) {
                    presenter.state = 1
                    presenter.view!!.hideUpdate()
                }
            }
            1 -> {
                (target as androidx.activity.ComponentDialog).onBackPressed()
            }
            2 -> {
                val activity = target as FragmentActivity
                AlertDialogBuilder(activity)
                    .setMessage(R.string.dialog_state_runnable_message)
                    .setPositiveButton(R.string.dialog_ok, null)
                    .show()
            }
            else -> {
                val setupWizard = target as SetupWizardPresenter
                // The gate is released only when busy, and the flags below are set whether or not
                // it was held.
                if (SingleUseGate.isBusy()) {
                    SingleUseGate.release()
                }
                setupWizard.isWifiSetupStarted = false
                setupWizard.isWifiUnavailable = true
                // Re-reads the value on every pass and repeats until compareAndSet succeeds for
                // that value and the list built from it.
                do {
                    val stateFlow = setupWizard.stateFlow
                    val value = stateFlow.value
                } while (!stateFlow.compareAndSet(
                        value,
                        value + SetupWizardPresenter.ViewEvent.ShowCheckNetworkPrinterOnlyDialog))
            }
        }
    }
}
