/*
 * Holds a PrinterRegistrar; getTotalPrintPage uses it to call connect on the printer whose status
 * it just refreshed.
 */
package app.printer2

import printer.registration.PrinterRegistrar

class PrinterManagerHolder(printerManagerApplicationService: PrinterRegistrar)
{
    val printerManagerService: PrinterRegistrar

    init
    {
        this.printerManagerService = printerManagerApplicationService
    }
}
