/*
 * Sets the sales service contract status for a given printer and then signals the view model. run
 * builds the use case from the printer manager, runs the without-IP-resolve continuation on
 * Dispatchers.IO and waits for it, and only then posts to cpcStatusEvent.
 */
package app.viewmodel2

import app.salescontract.model.SetSalesServiceContractStatusUseCase
import app.salescontract.model.SetSalesServiceContractStatusWithoutIpResolveContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.Printer

class SalesServiceContractStatusContinuation(
    private val viewModel: PrinterFunctionViewModel,
    private val printer: Printer,
) {

    suspend fun run() {
        val useCase = SetSalesServiceContractStatusUseCase(viewModel.printerManagerService)
        // The suspending call waits for this block, so the post below happens only after the
        // status work returns.
        withContext(Dispatchers.IO) {
            SetSalesServiceContractStatusWithoutIpResolveContinuation(printer, useCase).invoke(this)
        }
        // The posted value is null, so observers get a completion signal rather than a status.
        viewModel.cpcStatusEvent.postValue(null)
    }
}
