package app.cpc2

/**
 * Entries are matched against product serial numbers; Failure differs from an empty list.
 */
sealed interface CpcRegisteredPrinters {
    data class Success(
        val cpcRegisteredPrinterList: ArrayList<String>
    ) : CpcRegisteredPrinters

    data object Failure : CpcRegisteredPrinters
}
