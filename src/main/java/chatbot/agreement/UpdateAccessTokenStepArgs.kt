/*
 * Carries the printer whose stored record and model name the token-update step uses.
 */
package chatbot.agreement

import printer.Printer

data class UpdateAccessTokenStepArgs(
    val printer: Printer,
)
