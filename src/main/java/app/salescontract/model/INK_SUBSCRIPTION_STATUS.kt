package app.salescontract.model

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * A printer's ink subscription status, from the code the printer reports (65535 until it reports
 * one, and always for printers that report none).
 */
enum class INK_SUBSCRIPTION_STATUS(val code: Int) {
    INK_SUBSCRIPTION_STATUS_INACTIVATE(0),
    INK_SUBSCRIPTION_STATUS_ACTIVATE(1),
    INK_SUBSCRIPTION_STATUS_INCOMPATIBLE(65535);

    companion object {
        @JvmStatic
        fun fromPrinter(printer: Any?): INK_SUBSCRIPTION_STATUS {
            val code = (printer as? PrinterDevice)?.inkSubscriptionStatus ?: INK_SUBSCRIPTION_STATUS_INCOMPATIBLE.code
            return entries.firstOrNull { it.code == code } ?: INK_SUBSCRIPTION_STATUS_INCOMPATIBLE
        }
    }
}
