package chatbot.agreement

import app.chatbot.launch.ErrorCodeArgs
import printer.Printer

/**
 * Typed arguments for the CPC registration check.
 */
data class CpcRegistrationCheckArgs(
    val printer: Printer,
    val errorCodeArgs: ErrorCodeArgs?,
)
