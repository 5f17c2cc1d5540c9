package app.salescontract.model

/** Reads a printer's ARS contract status. */
class ArsStatusHolder {
    companion object Status {
        @JvmField
        val ARS_STATUS_ON = ARS_STATUS.ARS_STATUS_ON

        @JvmStatic
        fun getStatus(printer: Any): ARS_STATUS = ARS_STATUS.fromPrinter(printer)
    }
}
