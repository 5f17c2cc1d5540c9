/*
 * Handles the positive button of the cloud registration prompt. It reports the "CloudIntroAgree"
 * result for the printer through the PrinterSettings singleton and logs a "yes" tap for
 * "CloudRegistration". It then attaches a RemoteUiController, built from the screen's appServices,
 * to the activity. The dialog and button index passed in are not used.
 */
package app.printer.ui

import android.content.DialogInterface
import app.analytics.AnalyticsLogger
import app.printer.notify.PrinterSettings
import app.printer3.ResultReporter
import app.webarchive.RemoteUiController
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

class CloudIntroAgreeListener(
    private val activity: PrinterConnectActivity,
    private val printer: PrinterDevice,
    private val screen: FunctionItemClickHandler
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val settingsFetcher = PrinterSettings.getInstance()

        ResultReporter.reportResult(printer, settingsFetcher, "CloudIntroAgree", 1)
        AnalyticsLogger.logDialogButtonTap("CloudRegistration", "yes")

        val appServices = screen.appServices
        val setupController = RemoteUiController(appServices)
        setupController.attach(activity, 6, true)
    }
}
