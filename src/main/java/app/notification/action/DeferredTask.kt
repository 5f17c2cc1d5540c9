/*
 * Wraps one UI action so it can be posted to a Handler and run later, for example on the main
 * looper as NotificationActionLauncher does. run chooses the action by kind and casts payload to
 * the type that action needs, so a payload that does not match its kind throws ClassCastException.
 * Only KIND_SHOW_MEMBERSHIP_DIALOG is visible outside the class, because the other two constants
 * are private.
 */
package app.notification.action

import android.view.View
import app.printer.notify.ServerUrls
import app.printer.select3.SetupWizardPresenter
import app.printer.ui.FunctionItemClickHandler
import app.printer3.PrinterUpdater
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import java.util.concurrent.atomic.AtomicBoolean

class DeferredTask(
    val payload: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            KIND_SHOW_MEMBERSHIP_DIALOG -> {
                val activity = payload as PrinterConnectActivity
                // The dialog listener is called directly with a throwaway View built on the
                // activity, in place of a real click.
                FunctionItemClickHandler(activity).directoryDialogListener.onClick(
                    View(activity)
                )
            }
            KIND_NOTIFY_PRINTER_CONNECTED -> {
                val task = payload as PrinterUpdater.ConnectTask
                task.listener!!.onPrinterConnected(task.printer)
            }
            KIND_NOTIFY_ONWARDS_UI_CHANGED -> {
                (payload as AtomicBoolean).set(true)
            }
            else -> {
                // Any kind other than 0, 1 or 2 lands here, so the payload must be a
                // SetupWizardPresenter and its view must be non-null.
                val presenter = payload as SetupWizardPresenter
                presenter.view!!.showSetupStep()
                presenter.view!!.showSetupMessage(ServerUrls.clsFailedWgsAltUrl)
            }
        }
    }

    companion object {
        const val KIND_SHOW_MEMBERSHIP_DIALOG = 0
        private const val KIND_NOTIFY_PRINTER_CONNECTED = 1
        private const val KIND_NOTIFY_ONWARDS_UI_CHANGED = 2
    }
}
