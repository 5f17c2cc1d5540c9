/*
 * Each AgreementCallback outcome is turned into one or two runnables on owner.handler, so listener
 * and view work runs on that handler in the order posted.
 */
package app.printer3

import app.agreement.AgreementCallback
import app.eula.ActionRunnable
import app.notification.action.DeferredTask

// Posts the follow-up tasks of a ConnectTask to its handler.
class PrinterCallbackPoster(
    val owner: PrinterUpdater.ConnectTask
) : AgreementCallback {

    /**
     * The about screen is queued before the listener hears that the printer is connected.
     */
    override fun onAgreed() {
        owner.handler.post(ScreenRefreshTask(owner))
        owner.handler.post(DrawnCallbackTask(0, owner))
    }

    override fun onRejected() {
        owner.handler.post(ScrollStateTask(0, owner))
        owner.handler.post(ConnectionUrlTask(0, owner))
    }

    override fun onCancelled() {
        owner.handler.post(ActionRunnable(owner, 1))
    }

    override fun onSuccess() {
        owner.handler.post(DeferredTask(owner, 1))
    }
}
