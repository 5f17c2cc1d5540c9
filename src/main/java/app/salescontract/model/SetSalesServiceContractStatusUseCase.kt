/*
 * Carries the registrar that the status continuations use to pick and reconnect printers.
 */
package app.salescontract.model

import app.webarchive.BackgroundTaskRunner
import printer.registration.PrinterRegistrar

class SetSalesServiceContractStatusUseCase(
    val printerManagerApplicationService: PrinterRegistrar
) : BackgroundTaskRunner()
