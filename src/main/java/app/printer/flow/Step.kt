/*
 * Models a step's outcome: show a UI effect, optionally with error-code arguments, finish with a
 * Command, or fail with a FlowError.
 */
package app.printer.flow

import app.chatbot.launch.ErrorCodeArgs

sealed interface Step {
    data class Next(val next: UiEffect) : Step

    data class NextWithErrorCode(
        val next: ErrorCodeEffect,
        val errorCodeArgs: ErrorCodeArgs?,
    ) : Step

    data class Finish(val finish: Command) : Step

    data class Error(val error: FlowError) : Step
}
