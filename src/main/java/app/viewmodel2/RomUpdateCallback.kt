package app.viewmodel2

import app.webarchive.PrinterConnectWorker
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.registration.PrinterRegistrar

/**
 * The printer's configuration for the automatic firmware update has been read: the printer is
 * stored with it. The view model's worker is released when the read ends.
 */
class RomUpdateCallback(
    @JvmField val viewModel: RomUpdateViewModel,
    @JvmField val printer: IjCsPrinterExtension,
    private val printerRepository: PrinterRegistrar
) : PrinterConnectWorker.ConnectListener {
    override fun onStart() {}

    override fun onSuccess() {
        printerRepository.savePrinter(printer)
    }

    override fun onFailure() {}

    override fun onFinish() {
        viewModel.configSender = null
    }
}
