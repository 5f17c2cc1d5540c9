package app.ui.handlers

import app.printer.notify.PrinterSettings
import app.webarchive.PrinterErrorsRefreshTask
import app.webarchive.RemoteUiController
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import timeouts.TimeSource

/**
 * Both callbacks first clear errorDialogShown, so the warning can be shown again whichever
 * path is taken.
 */
class PrinterMenuWarningTask(val activity: PrinterFunctionMenuActivity) : TimeSource(3) {

    override fun noOp() {
        val printerFunctionMenuActivity = activity
        // Cleared before the early return, so the flag is reset even when no refresh gets
        // scheduled.
        printerFunctionMenuActivity.errorDialogShown = false
        val printerFunctionViewModel = printerFunctionMenuActivity.printerFunctionViewModel
        // A true result means the menu open was handled, and no refresh is scheduled; otherwise
        // the printer is reconnected and refreshed with the 20000 timeout.
        if (printerFunctionViewModel.onPrinterFunctionMenuOpened()) {
            return
        }
        printerFunctionMenuActivity.connectAndRefresh(20000)
    }

    override fun unsupported() {
        val printerFunctionMenuActivity = activity
        printerFunctionMenuActivity.errorDialogShown = false
        val printerSettings = PrinterSettings.getInstance()
        val printer = printerFunctionMenuActivity.mPrinter
        // The yes answer is recorded in history with the model display name before storage is
        // re-initialised.
        printerSettings.addHistory(1, "ShowMTCWarningDialogYes", PrinterSettings.getModelDisplayName(printer))
        printerSettings.initStorage()
        val printerSetupController = RemoteUiController(printerFunctionMenuActivity.printerRepository)
        printerSetupController.activity = printerFunctionMenuActivity
        val currentPrinter = printerSetupController.serviceHelper.getSelectedPrinter()
        // Only a PrinterDevice is connected; any other current printer leaves the controller
        // without a printer and nothing happens.
        if (currentPrinter is PrinterDevice) {
            printerSetupController.printer = currentPrinter
            printerSetupController.activity.connectPrinter(
                currentPrinter,
                PrinterErrorsRefreshTask(printerSetupController, currentPrinter)
            )
        }
    }
}
