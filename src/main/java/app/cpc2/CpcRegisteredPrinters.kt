package app.cpc2

/**
 * Entries are matched against product serial numbers; RegisteredPrintersFailure differs from an
 * empty list.
 */
sealed interface CpcRegisteredPrinters {
    data class RegisteredPrintersSuccess(
        val registeredPrinterList: ArrayList<String>
    ) : CpcRegisteredPrinters

    data object RegisteredPrintersFailure : CpcRegisteredPrinters
}
