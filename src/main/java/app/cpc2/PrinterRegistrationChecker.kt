/*
 * Checks whether the wrapped printer is registered by fetching the registered list for its pdrID
 * and looking for its product serial number. A failed fetch becomes FailureGettingList.
 */
package app.cpc2

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class PrinterRegistrationChecker(
    val printer: IjCsPrinterExtension
) {
    suspend fun checkRegistration(service: PrinterCpcService): RegistrationResult {
        val result = service.fetchRegisteredPrinters(printer.pdrID)
        return when (result) {
            is CpcRegisteredPrinters.RegisteredPrintersSuccess -> {
                // This is an exact string match, and an empty list gives Unregistered.
                if (result.registeredPrinterList.contains(printer.productSerialnumber)) {
                    RegistrationResult.Registered
                } else {
                    RegistrationResult.Unregistered
                }
            }

            is CpcRegisteredPrinters.RegisteredPrintersFailure -> RegistrationResult.FailureGettingList
        }
    }
}
