package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/** The confirmed refresh of the menu screen: connects to the selected printer again and rebuilds the menu. */
class PrinterRefreshTask(private val activity: PrinterFunctionMenuActivity) : Runnable {
    override fun run() {
        activity.connectAndRefresh(7000)
    }
}
