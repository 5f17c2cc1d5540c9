/*
 * Handles a setup retry (kind 2) or an auto ROM update choice for a SelectFragment's printer
 * (other kinds). The choice path records the selection on the printer, connects it through the
 * printer repository, starts the ROM update on the shared view model, then posts null to that view
 * model's result.
 */
package androidx.room

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

// Runs one of several merged callback bodies, picked by kind.
class PrinterAutoRomUpdateCallback(val target: Any?, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when(this.kind) {
            2 -> {
                val v = value as Void?
                val key = SetupActivity.CLASS_NAME_KEY
                val activity = this.target as SetupActivity
                val controller = activity.presenter!!
                controller.onRetry()
                return Unit
            }
            else -> {
                val integer = value as Int?
                val fragment = target as SelectFragment
                val result: Unit
                // Printers that are not IjCsPrinterExtension are ignored, so a null argument fails
                // at integer!! only on this branch.
                if (fragment.printer !is IjCsPrinterExtension) {
                    result = Unit
                } else {
                    val sharedViewModel = fragment.sharedViewModel
                    val intValue = integer!!
                    val printer = fragment.printer as IjCsPrinterExtension
                    val registrar = fragment.mainActivity.printerRepository
                    printer.setAutoRomUpdateUserSelection(intValue)
                    registrar.connect(printer)
                    // Mode example: selection 2 passes 2, and selection 1 or any other value
                    // passes 3.
                    sharedViewModel.startRomUpdate(printer, if (intValue != 2) 3 else 2, registrar)
                    sharedViewModel.result.postValue(null)
                    result = Unit
                }
                return result
            }
        }
    }
}
