/*
 * Asks a remote eligibility check whether the printer qualifies for CEL navigation and reports the
 * outcome to the select screen's view model. run builds a new API client on each call, fetches on
 * the IO dispatcher, and then posts events back on the caller's context.
 */
package app.viewmodel2

import printer.Printer
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CelEligibilityResult
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.fetchCelEligibility
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.renneria.cpc.ApiClientHolder
import app.renneria.cpc.CoroutineContextHolder

class HandlingCpcNavigationAction(
    private val printer: Printer,
    private val viewModel: SelectFragmentViewModel
)
{
    suspend fun run() {
        val coroutineContextHolder = CoroutineContextHolder()
        val apiClient = ApiClientHolder(coroutineContextHolder)
        // The cast throws ClassCastException if the printer is not an IjCsPrinterExtension.
        val printerExtension = printer as IjCsPrinterExtension
        val result = withContext(Dispatchers.IO) {
            fetchCelEligibility(apiClient, printerExtension)
        }
        // Any result other than EligibleForCel skips the start event.
        if (result is CelEligibilityResult.EligibleForCel) {
            viewModel.sendEvent(SelectFragmentViewModel.ChatbotEvent.StartCpcNavigationCel)
        }
        // Sent on every outcome, after StartCpcNavigationCel when the printer is eligible.
        viewModel.sendEvent(SelectFragmentViewModel.ChatbotEvent.FinishCelGetSupport)
    }
}
