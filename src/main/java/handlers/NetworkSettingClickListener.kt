package handlers

import android.view.View
import app.analytics.AnalyticsLogger
import app.compose.util.ComposeUtil
import app.print.intent.PrintIntentHelper
import app.printer.notify.PrinterSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingGuideActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Kind 1: the network setting item of PrinterFunctionMenuActivity opens the guide to changing the
 * printer's network setting.
 */
class NetworkSettingClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> {
                val activity = target as PrinterFunctionMenuActivity
                ComposeUtil.submitWithStatus(activity.mPrinter, PrinterSettings.getInstance(), "ShowPrinterSettingEdit", 1)
                AnalyticsLogger.logEventWithPrinter("printer_check_change_tap", activity.mPrinter)
                val intent = PrintIntentHelper.copyIntent(activity.intent)
                intent.setClass(activity, IJPrinterSetupNetworkSettingGuideActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }
}
