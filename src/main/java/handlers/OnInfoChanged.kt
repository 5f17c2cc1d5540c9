package handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import printer.Printer

/**
 * Kind 0: PrinterFunctionViewModel refreshed the printer's information: PrinterFunctionMenuActivity
 * takes the printer and rebuilds its menu.
 */
class OnInfoChanged(private val target: Any, private val kind: Int) : (Printer) -> Unit {
    override fun invoke(value: Printer) {
        when (kind) {
            0 -> (target as PrinterFunctionMenuActivity).onPrinterResolved(value)
        }
    }
}
