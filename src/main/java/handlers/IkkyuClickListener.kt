package handlers

import android.view.View
import app.analytics.AnalyticsLogger
import app.compose.util.ComposeUtil
import app.eula.ServiceCallbacks
import app.printer.notify.PrinterSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * Kind 1: the service registration item of PrinterFunctionMenuActivity. Once the printer answers,
 * the registration starts with referrer 100, which marks a start from the menu button.
 */
class IkkyuClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> {
                val activity = target as PrinterFunctionMenuActivity
                val printer = activity.mPrinter
                ComposeUtil.submitWithStatus(printer, PrinterSettings.getInstance(), "ShowPrinterSettingServiceRegistration", 1)
                AnalyticsLogger.logEventWithPrinter("ikkyu_registration_start_button", printer)
                if (printer !is PrinterDevice) return
                activity.mPrinterFunctionMenuViewModel.resultMode = 100
                activity.checkConnectionAndRun(printer, ServiceCallbacks(activity), 4, true, false)
            }
        }
    }
}
