package chatbot.agreement

import app.chatbot.AuthorizationStore
import app.chatbot.LantedorErrorEvent
import app.chatbot.launch.ChatStepOutcome
import app.chatbot.launch.ChatbotDialog
import app.chatbot.launch.ChatbotStep
import app.printer.flow.HomeTrigger

/**
 * Chat step that picks the scenario the chat starts: the error scenario for an error code (the
 * notified one, else the printer's resolved support code), the power-off scenario for that
 * notification, and the general scenario otherwise. The choice and the code are stored for the
 * scenario start.
 */
class ScenarioTypeCheckStep : ChatbotStep<ScenarioTypeCheckArgs> {
    override suspend fun runStep(
        trigger: HomeTrigger,
        args: ScenarioTypeCheckArgs,
        dialog: ChatbotDialog,
    ): ChatStepOutcome {
        val errorCode =
            (trigger as? HomeTrigger.NotificationError)?.errorCode ?: args.errorCodeArgs?.resolveSupportCode()
        val definition = when {
            errorCode != null -> ERROR_SCENARIO
            trigger == HomeTrigger.NotificationUnexpectedPowerOff -> POWER_OFF_SCENARIO
            else -> GENERAL_SCENARIO
        }
        synchronized(AuthorizationStore) {
            AuthorizationStore.state =
                AuthorizationStore.state.copy(scenarioDefinition = definition, errorCode = errorCode)
        }
        return ChatStepOutcome.Proceed
    }

    companion object {
        val GENERAL_SCENARIO = LantedorErrorEvent("general", "general")
        val ERROR_SCENARIO = LantedorErrorEvent("error_diagnosis", "error")
        val POWER_OFF_SCENARIO = LantedorErrorEvent("unexpected_power_off", "power_off")
    }
}
