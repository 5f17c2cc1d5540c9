package chatbot.agreement

import app.chatbot.launch.ErrorCodeArgs

/**
 * Typed arguments for the scenario type check.
 */
data class ScenarioTypeCheckArgs(
    val errorCodeArgs: ErrorCodeArgs?,
)
