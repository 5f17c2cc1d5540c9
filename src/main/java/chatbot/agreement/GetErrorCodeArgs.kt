package chatbot.agreement

import app.chatbot.launch.ErrorCodeArgs
import printer.Printer

/**
 * Typed arguments for reading the printer's error codes; errorCodeArgs is null until they are known.
 */
data class GetErrorCodeArgs(
    val printer: Printer,
    val errorCodeArgs: ErrorCodeArgs?,
)
