package printermenu

import android.net.Uri
import android.view.View
import app.media.PrinterNameUtil
import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import java.util.Locale

/**
 * The printer subscription item of PrinterFunctionMenuActivity: opens the subscription dashboard
 * of the screen's printer, as the home menu's subscription item does.
 */
class ZenleVanMenuHandler(private val activity: PrinterFunctionMenuActivity) {
    val onClickListener = View.OnClickListener {
        val printer = activity.mPrinter
        if (printer is PrinterDevice) {
            val context = MyApplication.getAppContext()
            val locale = context.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()
            val url = String.format(
                ServerUrls.dashboardDetailUrl, ServerUrls.osVersion, PrinterNameUtil.getModelName(printer),
                printer.pdrID, locale.country, context.getString(R.string.CPC2_SUBSCRIPTION_DASHBOARD_OVERSEA_FLAG),
                ServerUrls.getVersionName()
            )
            activity.browserLauncher.launchBrowser(Uri.parse(url))
        }
    }
}
