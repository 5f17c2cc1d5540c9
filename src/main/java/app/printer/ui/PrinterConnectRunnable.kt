/*
 * Prepares the presenter's PPCL view model for the current printer and scan flag and attaches a
 * new AoaAuthClient. It then either reads the service URL directly or launches
 * PpclConnectIdCoroutine and keeps its job.
 */
package app.printer.ui

import androidx.lifecycle.viewModelScope
import app.viewmodel2.PpclConnectIdCoroutine
import app.webarchive.AoaAuthClient
import kotlinx.coroutines.launch

class PrinterConnectRunnable(
    val presenter: FunctionItemClickHandler,
    val scanFlow: Boolean
) : Runnable {

    override fun run() {
        val viewModel = presenter.mPpclProcessingViewModel
        // The !! throws NullPointerException when no printer is selected, before the view model is
        // touched.
        val printer = presenter.getCurrentPrinter()!!
        viewModel.mPrinter = printer
        viewModel.scanFlow = scanFlow

        val service = AoaAuthClient(printer, scanFlow)
        viewModel.mPpclProcessingApplicationService = service
        viewModel.firstRun = true

        val macAddress = printer.getMacAddress()
        val storage = service.storage
        val prefs = storage.encryptedPreferences
        // Null encrypted preferences count as having no cached entry for this MAC address.
        val hasCachedUrl = if (prefs != null) prefs.contains(macAddress) else false

        if (hasCachedUrl) {
            viewModel.getServiceUrl()
        } else {
            // Nothing stored for this printer yet: start the lookup coroutine.
            val coroutineScope = viewModel.viewModelScope
            viewModel.serviceUrlJob =
                coroutineScope.launch(block = PpclConnectIdCoroutine(viewModel, false))
        }
    }
}
