package app.cpc2

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.Printer
import printer.registration.PrinterRegistrar

/**
 * State of the printer's service registration work shown over the printer menu, read for printer.
 */
class PrinterStatusHolder(
    private val printer: Printer?,
    private val renneRiaRepository: CpcPrinterRepository,
    private val printerManager: PrinterRegistrar,
) {
    sealed interface PrinterStatus {
        data object Idle : PrinterStatus
        /** Work of the given kind is running. */
        data class InProgress(val kind: Kind) : PrinterStatus
        data object Finished : PrinterStatus
        data object Failed : PrinterStatus
    }

    /** What is in progress; the order is the one the menu's texts follow. */
    enum class Kind { REGISTERING, UNREGISTERING, CONNECTING }

    /** No work runs once this is read: Finished while the printer is registered to the service, else Idle. */
    fun getStatus(): PrinterStatus {
        val extension = printer as? IjCsPrinterExtension ?: return PrinterStatus.Idle
        val details = renneRiaRepository.getPrinterDetails(extension.macAddress)
        return if (details != null && details.isLoggedIn) PrinterStatus.Finished else PrinterStatus.Idle
    }
}
