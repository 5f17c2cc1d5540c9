package androidx.work

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * The connect ID item of PrinterFunctionMenuActivity, once printer answered: asks for its connect
 * ID; the result arrives as an event of the menu's view model.
 */
class ConnectIdRequestCallback(private val activity: PrinterFunctionMenuActivity, private val printer: PrinterDevice) :
    PrinterConnectActivity.ActionCallback {
    override fun dispatch() {
        activity.mPrinterFunctionMenuViewModel.requestConnectId(printer)
    }
}
