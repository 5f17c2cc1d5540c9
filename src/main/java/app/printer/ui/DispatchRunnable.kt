/*
 * Runs one of two actions chosen by kind. Kind 0 opens payload as a URL through the handler's
 * navigationHelper, using "Ppcl" and the in-app query suffix. Any other kind passes payload,
 * possibly null, to the dialog's onPrinterSelected. target and payload must fit the casts for
 * their kind, or run throws.
 */
package app.printer.ui

import printer.Printer
import app.qrcode.DialogFragment2

class DispatchRunnable(
    private val kind: Int,
    private val target: Any?,
    private val payload: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val handler = target as FunctionItemClickHandler
                val url = payload as String
                handler.navigationHelper.openUrlWithQuery(url, "Ppcl", "&CNM_SEP=0&target=inapp")
            }
            else -> {
                val dialog = target as DialogFragment2
                val printer = payload as Printer?
                dialog.onPrinterSelected(printer)
            }
        }
    }
}
