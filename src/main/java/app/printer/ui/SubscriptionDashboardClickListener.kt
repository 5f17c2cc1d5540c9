/*
 * Opens the subscription dashboard in a browser for a PrinterDevice, building the URL from server
 * settings, printer data and the device's country; other printer types are ignored.
 */
package app.printer.ui

import android.net.Uri
import android.view.View
import app.media.PrinterNameUtil
import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import java.util.Locale

class SubscriptionDashboardClickListener(
    val presenter: FunctionItemClickHandler
) : View.OnClickListener {

    override fun onClick(v: View) {
        val printer = presenter.getCurrentPrinter()
        if (printer is PrinterDevice) {
            val modelName = PrinterNameUtil.getModelName(printer)
            val context = MyApplication.getAppContext()
            val baseUrl = ServerUrls.dashboardDetailUrl
            val osVersion = ServerUrls.osVersion
            val pdrId = printer.getPdrID()
            // If reading the configuration throws NullPointerException, the default locale is used
            // instead of the configuration's first locale.
            val configuration = try {
                context.getResources().getConfiguration()
            } catch (npe: NullPointerException) {
                null
            }
            val locale = if (configuration != null) configuration.getLocales().get(0) else Locale.getDefault()
            // For a locale such as fr_FR this gives "FR".
            val countryCode = locale.getCountry()
            val dashboardOverSeaFlag = MyApplication.getAppContext()
                .getString(R.string.CPC2_SUBSCRIPTION_DASHBOARD_OVERSEA_FLAG)
            val versionName = ServerUrls.getVersionName()
            // The dashboard template receives six values in this order: OS version, model name,
            // PDR ID, country code, oversea flag, version name.
            val url = String.format(
                baseUrl, osVersion, modelName, pdrId, countryCode,
                dashboardOverSeaFlag, versionName
            )
            BrowserLauncher(presenter.getActivity()).launchBrowser(Uri.parse(url))
        }
    }
}
