package handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Kind 0: the negative button of the message dialog of PrinterFunctionMenuActivity: the menu is
 * rebuilt from the printer as it is, without connecting.
 */
class OnSecondEvent(private val target: Any, private val kind: Int) : (Void?) -> Unit {
    override fun invoke(value: Void?) {
        when (kind) {
            0 -> (target as PrinterFunctionMenuActivity).updatePrinterInfo()
        }
    }
}
