package usecase

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.Printer
import printer.registration.PrinterRegistrar

/**
 * Decides whether the printer menu offers removing the printer from the cloud account: only for a
 * cloud-capable printer whose stored cloud details say it is logged in from this device.
 */
class CpcPrinterDeletionChecker(
    private val printer: Printer,
    private val repository: CpcPrinterRepository,
    private val printerService: PrinterRegistrar,
) {
    sealed class Result {
        object Deletable : Result()
        object NotDeletable : Result()
    }

    fun check(): Result {
        val extension = printer as? IjCsPrinterExtension
        if (extension == null || extension.cpcSupport != 1) return Result.NotDeletable
        val details = repository.getPrinterDetails(extension.macAddress)
        return if (details != null && details.isLoggedIn) Result.Deletable else Result.NotDeletable
    }
}
