/*
 * Click handler that logs the cpc_view_details_button_tap analytics event with a bundle built from
 * the view model's current printer.
 */
package app.cpc.navigation

import app.analytics.AnalyticsLogger
import app.viewmodel2.CpcNavigationViewModel
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class ViewDetailsClickAction(
    private val viewModel: CpcNavigationViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.printer.let { dataHolder ->
            if (dataHolder is IjCsPrinterExtension) {
                AnalyticsLogger.logEvent("cpc_view_details_button_tap", viewModel.buildAnalyticsBundle(dataHolder))
            } else {
                throw Exception()
            }
        }
    }
}
