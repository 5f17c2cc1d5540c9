/*
 * Routes a tap by mode. With 0, it logs the current printer's model name with type "Notification"
 * and opens that printer's screen, doing nothing if there is no printer. Any other value logs the
 * EPPE tap and runs EppeLaunchCallback after a connection check.
 */
package app.printer.ui

import android.os.Bundle
import android.view.View
import app.analytics.AnalyticsLogger
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import printer.flow.EppeLaunchCallback

class PrinterActionClickListener(
    val presenter: FunctionItemClickHandler,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> handleIkkyuTap()
            else -> handleEppeClick()
        }
    }

    private fun handleIkkyuTap() {
        val printer = presenter.getCurrentPrinter() ?: return
        val args = Bundle().apply {
            putString("printer_name", printer.modelName)
            putString("type", "Notification")
        }
        AnalyticsLogger.logEvent("printer_ikkyu_tap", args)
        presenter.openPrinterScreen(printer)
    }

    private fun handleEppeClick() {
        val printer = presenter.getCurrentPrinter()
        AnalyticsLogger.logEventWithPrinter("eppe_button_tap", printer)
        // The tap is logged before this check, so a missing or non-PrinterDevice printer is still
        // logged and then throws IllegalStateException.
        val device = printer as? PrinterDevice
            ?: throw IllegalStateException("Illegal printer state")
        val postConnect = EppeLaunchCallback(presenter)
        presenter.getActivity().checkConnectionAndRun(
            device, postConnect,
            3, false, false
        )
    }
}
