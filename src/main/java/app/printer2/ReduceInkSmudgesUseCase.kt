/*
 * Holds the PrinterRegistrar from which setReduceInkSmudges reads the selected printer, and
 * defines that function's three possible outcomes.
 */
package app.printer2

import printer.registration.PrinterRegistrar

class ReduceInkSmudgesUseCase(printerManagerApplicationService: PrinterRegistrar)
{
    sealed class ReduceInkSmudgesResult
    {
        data object Success: ReduceInkSmudgesResult()

        data object IpResolveFailure: ReduceInkSmudgesResult()

        data object SendFailure: ReduceInkSmudgesResult()
    }

    val printerManagerService: PrinterRegistrar

    init
    {
        this.printerManagerService = printerManagerApplicationService
    }

}
