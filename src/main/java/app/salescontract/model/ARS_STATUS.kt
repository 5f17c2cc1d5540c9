package app.salescontract.model

import app.printer.discovery2.PrinterDeviceInfo
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * A printer's ARS contract status, from the code the printer reports (65535 until it reports one).
 */
enum class ARS_STATUS(val code: Int) {
    ARS_STATUS_OFF(0),
    ARS_STATUS_ON(1),
    ARS_STATUS_INCOMPATIBLE(65535);

    companion object {
        @JvmStatic
        fun fromPrinter(printer: Any?): ARS_STATUS {
            val code = when (printer) {
                is PrinterDevice -> printer.arsContractStatus
                is PrinterDeviceInfo -> printer.arsContractStatus
                else -> ARS_STATUS_INCOMPATIBLE.code
            }
            return entries.firstOrNull { it.code == code } ?: ARS_STATUS_INCOMPATIBLE
        }
    }
}
