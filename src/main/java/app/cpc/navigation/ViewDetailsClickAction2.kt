/*
 * Logs the view-details tap event, with a bundle the view model builds from its printer.
 */
package app.cpc.navigation

import app.analytics.AnalyticsLogger
import app.viewmodel2.CpcNavigationViewModel
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class ViewDetailsClickAction2(val viewModel: CpcNavigationViewModel) : Function0<Unit> {

    override fun invoke(): Unit {
        val printer = viewModel.printer
        // Any other printer type, or null, throws a plain Exception before anything is logged.
        if (printer !is IjCsPrinterExtension) {
            throw Exception()
        }
        AnalyticsLogger.logEvent("cpc_view_details_button_tap", viewModel.buildAnalyticsBundle(printer))
    }
}
