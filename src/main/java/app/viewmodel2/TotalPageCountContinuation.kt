/*
 * Reads a printer's total printed page count on Dispatchers.IO and publishes it. run wraps the
 * printer manager in a PrinterManagerHolder, passes it to getTotalPrintPage, posts the count to
 * the supplied LiveData, then posts null to cpcCancelEvent.
 */
package app.viewmodel2

import androidx.lifecycle.MutableLiveData
import app.printer2.PrinterManagerHolder
import app.printer2.getTotalPrintPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import printer.Printer

class TotalPageCountContinuation(
    private val viewModel: PrinterFunctionViewModel,
    private val printer: Printer,
    private val totalPageCountData: MutableLiveData<Int>,
) {

    suspend fun run() {
        val extractor = PrinterManagerHolder(viewModel.printerManagerService)
        // withContext suspends until the count is read, so both posts below happen after it.
        val page = withContext(Dispatchers.IO) {
            getTotalPrintPage(printer, extractor)
        }
        totalPageCountData.postValue(page)
        viewModel.cpcCancelEvent.postValue(null)
    }
}
