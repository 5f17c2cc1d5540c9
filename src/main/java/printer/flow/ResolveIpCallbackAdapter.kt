/*
 * One class plays several callback roles, chosen by the runtime type of rc. As a Single source, it
 * checks that the connector finds the session's printer. As an action callback, it starts auth for
 * the current printer. As an activity-result callback, it forwards the result to a function. As an
 * Action, it posts null to elapsedTimeLiveData.
 */
package printer.flow

import androidx.activity.result.ActivityResultCallback
import app.printer.ui.FunctionItemClickHandler
import app.viewmodel2.PrinterViewModel2
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Action
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

class ResolveIpCallbackAdapter(
        @JvmField val rc: Any?) : SingleOnSubscribe<Boolean>, ActivityResultCallback<Any?>, PrinterConnectActivity.ActionCallback, Action {

    override fun subscribe(downstream: SingleEmitter<Boolean>) {
        val session = rc as PrinterSession
        try {
            // A printer that is not found becomes an IllegalStateException, so the single catch
            // reports it through onError. An IllegalStateException thrown from inside
            // isPrinterFound takes the same path.
            if (!session.context.printerConnector.isPrinterFound(session.printer)) {
                throw IllegalStateException("Resolve ip error")
            }
            downstream.onSuccess(true)
        } catch (e: IllegalStateException) {
            downstream.onError(e)
        }
    }

    override fun dispatch() {
        val handler = rc as FunctionItemClickHandler?
        handler!!.startAuthFlow(
                handler.currentPrinter as PrinterDevice?, true)
    }

    /**
     * rc must be a one-argument function; the raw result is passed through unchanged.
     */
    override fun onActivityResult(result: Any?) {
        (rc as Function1<Any?, Unit>).invoke(result)
    }

    override fun run() {
        (rc as PrinterViewModel2?)!!.elapsedTimeLiveData.postValue(null)
    }

}
