/*
 * Handles three clicks by kind. Kind 0 logs the connect-ID tap and runs the ID request for the
 * menu's printer after a connection check. Kind 1 posts a chatbot signal, and any other kind turns
 * the getting-started pager to its next page.
 */
package app.ui.handlers

import app.analytics.AnalyticsLogger
import android.view.View
import androidx.work.ConnectIdRequestCallback
import app.ui.binding.SmartGettingStartBinding
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import app.viewmodel2.ChatbotSignals

class PrinterConnectClickListener(private val owner: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val activity = owner as PrinterFunctionMenuActivity
                val printer = activity.mPrinter
                AnalyticsLogger.logEventWithPrinter(
                    "printer_connect_id_tap",
                    printer
                )
                // The event is logged first, so a printer that is not a PrinterDevice still counts
                // as a tap but stops here.
                val p = printer as? PrinterDevice ?: return

                activity.checkConnectionAndRun(
                    p,
                    ConnectIdRequestCallback(activity, p),
                    4,
                    true,
                    false
                )
            }
            1 -> (owner as ChatbotSignals).signal17.postValue(null)
            else -> {
                val binding = owner as SmartGettingStartBinding
                val nextItem = binding.pager.currentItem + 1
                binding.pager.currentItem = nextItem
            }
        }
    }
}
