package app.salescontract.model

/** Reads a printer's ink subscription status. */
class InkSubscriptionStatusHolder {
    companion object Status {
        @JvmField
        val INK_SUBSCRIPTION_STATUS_ACTIVATE = INK_SUBSCRIPTION_STATUS.INK_SUBSCRIPTION_STATUS_ACTIVATE

        @JvmStatic
        fun getStatus(printer: Any): INK_SUBSCRIPTION_STATUS = INK_SUBSCRIPTION_STATUS.fromPrinter(printer)
    }
}
