/*
 * Refreshes the selected printer's CPC registration status through CpcPrinterStatusUpdateUseCase,
 * built from the view model's repository, local source and printer service, then appends events to
 * the view model's UI state. Empty and both contained results append DismissProgressDialog then
 * FinishCpcRegistrationStatusUpdate; FetchError appends DismissProgressDialog then
 * ShowCpcPrinterListRequestErrorDialog.
 */
package app.viewmodel2

import app.cpc.CpcPrinterStatusUpdateUseCase
import app.cpc.CpcPrinterStatusUpdateUseCase.FetchResult
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.update

class UpdateAfterFetchAccountIdCoroutine(
    private val viewModel: PrinterFunctionViewModel
) {
    suspend fun execute() {
        // The cast throws if the selected printer is not an IjCsPrinterExtension.
        val printer = viewModel.printerManagerService.getSelectedPrinter() as IjCsPrinterExtension
        val useCase = CpcPrinterStatusUpdateUseCase(
            printer = printer,
            renneRiaRepository = viewModel.renneRiaRepository,
            renneRiaAuthenticationManager = viewModel.cpcLocalSource,
            printerManagerApplicationService = viewModel.printerManagerService
        )
        when (useCase.fetchCpcRegisteredPrinterAndUpdate()) {
            FetchResult.Empty,
            FetchResult.SelectedPrinterIsNotContained,
            FetchResult.SelectedPrinterIsContained -> {
                // update reruns the lambda if the state changes at the same time, so the new
                // events are appended to the latest state and not lost.
                viewModel.mutableUiState.update { state ->
                    val newEvents =
                        (state.events + PrinterFunctionViewModel.UiEvent.DismissProgressDialog) + PrinterFunctionViewModel.UiEvent.FinishCpcRegistrationStatusUpdate
                    state.copy(events = newEvents)
                }
            }
            FetchResult.FetchError -> {
                viewModel.mutableUiState.update { state ->
                    val newEvents =
                        (state.events + PrinterFunctionViewModel.UiEvent.DismissProgressDialog) + PrinterFunctionViewModel.UiEvent.ShowCpcPrinterListRequestErrorDialog
                    state.copy(events = newEvents)
                }
            }
        }
    }
}
