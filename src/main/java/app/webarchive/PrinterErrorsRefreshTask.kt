package app.webarchive

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import printer.Printer

/**
 * Connection check after the warning dialog's yes: once the printer answers, its remote UI opens
 * on the controller's tab as from the menu; otherwise the connection error names [device].
 */
class PrinterErrorsRefreshTask(
    private val controller: RemoteUiController,
    private val device: PrinterDevice,
) : PrinterConnectActivity.ConnectionCallback {
    override fun onResult(printer: Printer?) {
        ModeSelectListener(controller, controller.tabIndex, false, device).onResult(printer)
    }
}
