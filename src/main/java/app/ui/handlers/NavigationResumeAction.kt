/*
 * Runs when the detail screen resumes. It logs a screen view named for the CEL service flow or the
 * CPC flow, depending on navigationType. Then, only when the app context lacks the ARC feature and
 * the view model's prsTokenReceived is true, it calls onNavigated(false).
 */
package app.ui.handlers

import app.analytics.AnalyticsLogger
import app.cpc2.AccessTokenHolder
import app.viewmodel2.CpcNavigationViewModel
import arc.network.ArcSystemUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class NavigationResumeAction(
    private val navigationType: AccessTokenHolder,
    private val viewModel: CpcNavigationViewModel,
) : () -> Unit {

    override fun invoke() {
        if (navigationType == AccessTokenHolder.CEL_SERVICE_NAVIGATION) {
            AnalyticsLogger.logScreenView("CelServiceNavigationDetails")
        } else {
            AnalyticsLogger.logScreenView("CPCNavigationDetails")
        }
        if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            if (viewModel.prsTokenReceived) {
                viewModel.onNavigated(false)
            }
        }
    }
}
