/*
 * Result one chatbot launch step returns: Proceed lets the run continue, while every other case
 * stops it with a UI effect, an error-code effect and its arguments, a finishing command or a flow
 * error.
 */
package app.chatbot.launch

import app.printer.flow.Command
import app.printer.flow.FlowError
import app.printer.flow.ErrorCodeEffect
import app.printer.flow.UiEffect

sealed interface ChatStepOutcome {
    object Proceed : ChatStepOutcome
    data class Next(val next: UiEffect) : ChatStepOutcome
    data class NextWithErrorCode(
        val next: ErrorCodeEffect,
        val errorCodeArgs: ErrorCodeArgs?,
    ) : ChatStepOutcome
    data class Finish(val finish: Command) : ChatStepOutcome
    data class Error(val error: FlowError) : ChatStepOutcome
}
