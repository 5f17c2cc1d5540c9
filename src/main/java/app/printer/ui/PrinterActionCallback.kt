/*
 * Handles the result of a printer connection. A result that is not a PrinterDevice, null included,
 * shows the connection error for the printer given at construction. For a PrinterDevice, nothing
 * more happens if PrinterSettingsSummary.openRemoteUi returns true. Otherwise the constructor's
 * printer gets either its one-time cloud registration prompt or the cloud URL opened in the app.
 * Both of these follow-ups are posted to the main looper.
 */
package app.printer.ui

import android.os.Handler
import android.os.Looper
import app.capability.PrinterSettingsSummary
import app.media.PrinterNameUtil
import printer.Printer
import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * プリンター操作のコールバック
 */
class PrinterActionCallback(
    private val screen: FunctionItemClickHandler,
    private val printer: PrinterDevice
) : PrinterConnectActivity.ConnectionCallback {

    override fun onResult(origPrinter: Printer?) {
        val activity = screen.activity
        if (origPrinter is PrinterDevice) {
            val autoPrinter = origPrinter
            val appServices = screen.appServices

            // openRemoteUi receives the connection result, while every later step uses the printer
            // passed to the constructor.
            if (!PrinterSettingsSummary.openRemoteUi(autoPrinter, activity, appServices)) {
                if (printer.isEnabledCloudRegistration && !printer.cloudRegNavigated) {
                    // The flag is set before the prompt is posted, so a later result for the same
                    // printer object opens the cloud URL instead of prompting again.
                    printer.cloudRegNavigated = true

                    appServices.connect(printer)
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(CloudRegistrationTask(activity, printer, screen))
                } else {
                    // The arguments go in this order: OS version, printer name, PDR ID; it must
                    // match the placeholders in cloudUrl.
                    val openUrl = String.format(
                        ServerUrls.cloudUrl,
                        ServerUrls.osVersion,
                        PrinterNameUtil.getPrinterName(printer),
                        printer.getPdrID())

                    val handler = Handler(Looper.getMainLooper())
                    // Kind 0 makes DispatchRunnable treat screen as the handler and openUrl as the
                    // URL to open.
                    handler.post(DispatchRunnable(0, screen, openUrl))
                }
            }
        } else {
            activity.showConnectionError(printer)
        }
    }
}
