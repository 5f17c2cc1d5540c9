/*
 * Rebuilds the CPC info status for the selected printer and stores it in the view model's UI
 * state. A PrinterStatusHolder is built from the view model's services, and its status replaces
 * only cpcInfoState.
 */
package app.viewmodel2

import app.cpc2.PrinterStatusHolder
import kotlinx.coroutines.flow.update

class CpcInfoRefreshContinuation(
    private val viewModel: PrinterFunctionViewModel,
) {

    suspend fun run() {
        val printer = viewModel.printerManagerService.getSelectedPrinter()
        val holder = PrinterStatusHolder(
            printer = printer,
            renneRiaRepository = viewModel.renneRiaRepository,
            printerManager = viewModel.printerManagerService,
        )
        // update retries the lambda on contention, so other fields changed concurrently are kept.
        viewModel.mutableUiState.update { it.copy(cpcInfoState = holder.getStatus()) }
    }
}
