/*
 * Wraps a PrinterDevice; both connectivity checks read its printer field.
 */
package app.printer2

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

class PrinterTarget(ijPrinter: PrinterDevice) 
{
    val printer: PrinterDevice

    init {
        this.printer = ijPrinter
    }
}
