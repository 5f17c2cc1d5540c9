/*
 * Inputs for the agreement check: printer, registrar, the flag deciding whether dialog and task
 * run, and error context.
 */
package chatbot.agreement

import app.chatbot.launch.ErrorCodeArgs
import printer.Printer
import printer.registration.PrinterRegistrar

data class AgreementCheckArgs(
    val printer: Printer,
    val printerManagerApplicationService: PrinterRegistrar,
    val isShowAbpWhenDisagree: Boolean,
    val errorCodeArgs: ErrorCodeArgs?
)
