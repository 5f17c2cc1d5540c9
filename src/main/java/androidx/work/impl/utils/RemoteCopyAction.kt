package androidx.work.impl.utils

import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import printer.flow.ActivityCallbackAdapter

// Runs the action picked by kind. Kind 2 checks the connection to the printer, then opens remote
// copy from the home screen handler, as the printer menu's copy button does.
class RemoteCopyAction(val kind: Int, val handler: Any?, val printer: Any?) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            2 -> {
                val handler = handler as FunctionItemClickHandler
                handler.activity.checkConnectionAndRun(printer as PrinterDevice, ActivityCallbackAdapter(handler, 1), 4, false, true)
            }
        }
        return Unit
    }
}
