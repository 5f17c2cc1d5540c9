/*
 * Decides whether the CV catalog must be fetched before refreshing the view model's CV tools. run
 * asks CvCatalogInfoService for its fetch policy, and any policy other than FetchByExpirationDate
 * refreshes at once with no dialogs. Otherwise it shows progress, fetches, dismisses progress,
 * adds an error dialog when the result is not CatalogSuccess, and then refreshes.
 */
package app.viewmodel2

import app.midanix.CvCatalogInfoService
import alviren.CatalogFetchResult
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class OpenCvSettingContinuation(
    private val printerExtension: IjCsPrinterExtension,
    private val viewModel: PrinterFunctionViewModel,
) {

    /**
     * transform may run more than once if compareAndSet loses a race, so it should only build the
     * new list.
     */
    private fun setEvents(transform: (List<PrinterFunctionViewModel.UiEvent>) -> List<PrinterFunctionViewModel.UiEvent>) {
        do {
            val oldState = viewModel.mutableUiState.value
            val newState = oldState.copy(events = transform(oldState.events))
        } while (!viewModel.mutableUiState.compareAndSet(oldState, newState))
    }

    private fun addEvent(event: PrinterFunctionViewModel.UiEvent) {
        setEvents { it + event }
    }

    suspend fun run() {
        val catalogService = CvCatalogInfoService(printerExtension, viewModel.midaNixRepository)
        val policy = catalogService.shouldFetchCatalog()
        if (policy != CvCatalogInfoService.CatalogFetchPolicy.FetchByExpirationDate) {
            viewModel.refreshCvTools()
            return
        }
        addEvent(PrinterFunctionViewModel.UiEvent.ShowProgressDialog)
        val result = catalogService.getCvCatalogInfo()
        // Progress is dismissed before the result is checked, so the dialog closes on both paths.
        addEvent(PrinterFunctionViewModel.UiEvent.DismissProgressDialog)
        // Both branches end in refreshCvTools; failure only queues the error dialog ahead of it.
        if (result !is CatalogFetchResult.CatalogSuccess) {
            addEvent(PrinterFunctionViewModel.UiEvent.ShowGetCvCatalogErrorDialog)
            viewModel.refreshCvTools()
            return
        }
        viewModel.refreshCvTools()
    }
}
