package chatbot.agreement

import printer.Printer

/**
 * Typed arguments for the CPC support check.
 */
data class CpcSupportCheckArgs(
    val printer: Printer,
)
