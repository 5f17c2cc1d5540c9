/*
 * Cancels the CPC registration of the selected printer from the printer function screen, and
 * reports each step by appending events to the ui state's event list. A progress dialog event is
 * queued first, then the cancel use case runs on the IO dispatcher, and its result picks which
 * events follow. Every result queues DismissProgressDialog. Every result except DifferentAccount
 * and RenneRiaFetchFailure also sends an unregister report and queues one result-specific event
 * after the dismiss.
 */
package app.viewmodel2

import app.cpc.CancelCpcUseCase
import app.cpc.CancelCpcUseCase.CancelCpcResult
import app.viewmodel2.PrinterFunctionViewModel.UiEvent
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

suspend fun PrinterFunctionViewModel.cancelCpcRegistrationCoroutine() {
    // Events are appended to the current list instead of replacing it, so events the screen has
    // not handled yet stay queued.
    val progressEvents = mutableUiState.value.events + UiEvent.ShowProgressDialog
    mutableUiState.update { it.copy(events = progressEvents) }
    // The cast requires the selected printer to be an IjCsPrinterExtension; any other type throws
    // ClassCastException here, before the use case is built or any report is sent.
    val printer = printerManagerService.getSelectedPrinter() as IjCsPrinterExtension
    val useCase = CancelCpcUseCase(printer, renneRiaRepository, renneRiaAuthenticationManager = cpcLocalSource, printerManagerApplicationService = printerManagerService)
    // cancelCpc runs on the IO dispatcher; this function suspends until it returns, then updates
    // state back in the caller's context.
    val result = withContext(Dispatchers.IO) { useCase.cancelCpc() }
    when (result) {
        CancelCpcResult.Success -> {
            // Only Success reports "success"; each failure branch below reports "failure" for the
            // same printer.
            reportCpcUnregister(printer, "success")
            // DismissProgressDialog is placed ahead of the result event in the list, so it comes
            // first among the newly queued events.
            val events = mutableUiState.value.events + UiEvent.DismissProgressDialog + UiEvent.FinishCpcRegistrationCancel
            mutableUiState.update { it.copy(events = events) }
        }
        CancelCpcResult.CancelFailure -> {
            reportCpcUnregister(printer, "failure")
            val events = mutableUiState.value.events + UiEvent.DismissProgressDialog + UiEvent.ShowCpcCancelFailureDialog
            mutableUiState.update { it.copy(events = events) }
        }
        CancelCpcResult.GetPrinterListFailure -> {
            reportCpcUnregister(printer, "failure")
            val events = mutableUiState.value.events + UiEvent.DismissProgressDialog + UiEvent.ShowCpcPrinterListRequestErrorDialog
            mutableUiState.update { it.copy(events = events) }
        }
        CancelCpcResult.UpdateAccessTokenFailure -> {
            reportCpcUnregister(printer, "failure")
            val events = mutableUiState.value.events + UiEvent.DismissProgressDialog + UiEvent.ShowAccessTokenUpdateErrorDialog
            mutableUiState.update { it.copy(events = events) }
        }
        CancelCpcResult.FetchRefreshTokenFailure -> {
            reportCpcUnregister(printer, "failure")
            val events = mutableUiState.value.events + UiEvent.DismissProgressDialog + UiEvent.ShowRefreshTokenFetchErrorDialog
            mutableUiState.update { it.copy(events = events) }
        }
        is CancelCpcResult.LoginNeeded -> {
            reportCpcUnregister(printer, "failure")
            // LoginNeeded is the only result carrying data, the url passed to the login page
            // event.
            val events = mutableUiState.value.events + UiEvent.DismissProgressDialog + UiEvent.OpenRenneRiaLoginPage(result.url)
            mutableUiState.update { it.copy(events = events) }
        }
        // No report and no result event for these results; only the progress dialog is dismissed
        CancelCpcResult.DifferentAccount,
        CancelCpcResult.RenneRiaFetchFailure -> {
            val events = mutableUiState.value.events + UiEvent.DismissProgressDialog
            mutableUiState.update { it.copy(events = events) }
        }
    }
}
