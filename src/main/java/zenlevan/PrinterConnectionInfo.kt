package zenlevan

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * Holds information about a printer and its activation status.
 */
class PrinterConnectionInfo(val ijPrinter: PrinterDevice) {
    /** The printer's connection type, read once at construction. */
    val connectionType: Int = ijPrinter.connectionType

    /** Whether the printer has answered a status request. */
    var activated: Boolean = false
}
