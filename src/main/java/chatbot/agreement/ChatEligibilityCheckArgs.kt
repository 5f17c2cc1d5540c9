/*
 * Inputs for a chat eligibility check, with a reconfirmation flag and optional error context.
 */
package chatbot.agreement

import app.chatbot.launch.ErrorCodeArgs
import printer.Printer

data class ChatEligibilityCheckArgs(
    val printer: Printer,
    val isReconfirm: Boolean,
    val errorCodeArgs: ErrorCodeArgs?
)
