package handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Kind 0: the positive button of the message dialog of PrinterFunctionMenuActivity (the failed
 * connection after the setup guide): the screen connects to the printer again.
 */
class OnFirstEvent(private val target: Any, private val kind: Int) : (Void?) -> Unit {
    override fun invoke(value: Void?) {
        when (kind) {
            0 -> (target as PrinterFunctionMenuActivity).connectAndRefresh(7000)
        }
    }
}
