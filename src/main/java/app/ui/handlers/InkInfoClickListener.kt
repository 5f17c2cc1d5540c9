/*
 * Handles a tap on the ink information entry of the printer function menu. Type 0 reports the tap
 * twice: once through ComposeUtil.submitWithStatus under ShowPrinterSettingInkInfo, and once as
 * the printer_ink_info_tap event. It then opens the activity's inkInfoUri through
 * openIntentWithOptions under the LaunchBrowser name.
 */
package app.ui.handlers

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsLogger
import app.compose.util.ComposeUtil
import app.printer.notify.PrinterSettings
import app.printer.ui.OptionFlags
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Type 0 opens the ink information page; any other type posts signal31 on the ChatbotSignals
 * target.
 */
class InkInfoClickListener(private val target: Any, private val type: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val activity = target as PrinterFunctionMenuActivity
                // Analytics
                val settings = PrinterSettings.getInstance()
                ComposeUtil.submitWithStatus(
                    activity.mPrinter,
                    settings,
                    "ShowPrinterSettingInkInfo",
                    1
                )

                AnalyticsLogger.logEventWithPrinter("printer_ink_info_tap", activity.mPrinter)

                val nextUrl = activity.inkInfoUri
                // With a null URI, both analytics calls have already run but nothing opens.
                if (nextUrl != null) {
                    val intent = Intent(Intent.ACTION_VIEW, nextUrl)
                    // Both flags are set before the intent is handed over; openIntentWithOptions
                    // decides what they do.
                    val requestOption = OptionFlags()
                    requestOption.sortByDate = true
                    requestOption.autoScan = true
                    activity.openIntentWithOptions(
                        intent, requestOption,
                        "LaunchBrowser"
                    )
                }
            }

            else -> {
                (target as ChatbotSignals).signal31.postValue(null)
            }
        }
    }
}
