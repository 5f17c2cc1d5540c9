package androidx.work.impl.utils

import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import printer.flow.ActivityCallbackAdapter

// Runs the action picked by kind. Kind 2 checks the connection to the printer c, then opens remote
// copy from the home screen handler b, as the printer menu's copy button does.
class b_2(val a: Int, val b: Any?, val c: Any?) : () -> Any? {
    override fun invoke(): Any? {
        when (a) {
            2 -> {
                val handler = b as FunctionItemClickHandler
                handler.activity.checkConnectionAndRun(c as PrinterDevice, ActivityCallbackAdapter(handler, 1), 4, false, true)
            }
        }
        return Unit
    }
}
