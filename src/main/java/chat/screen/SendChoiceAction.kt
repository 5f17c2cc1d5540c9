/*
 * Turns the choice of one option on a ManualEndActionMessage into an ExecuteScenarioManual and
 * hands it to completeAction, taking the node data from the message and the label and id from the
 * chosen option.
 */
package chat.screen

import app.chatbot.message.ExecuteScenarioManual
import app.chatbot.message.ManualEndActionMessage
import app.viewmodel2.ChatbotViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService

class SendChoiceAction(
    val viewModel: ChatbotViewModel,
    val message: ManualEndActionMessage,
    val choice: ChatbotApiService.ChoiceOption,
) : Function0<Unit> {
    override fun invoke() {
        // sourceUiId links the action back to the message that showed the option, and nodeType is
        // converted with fromType.
        viewModel.completeAction(
            ExecuteScenarioManual(
                sourceUiId = message.uiId,
                nodeId = message.nodeId,
                nodeType =
                    ChatbotRepository.ScenarioNodeType
                        .fromType(
                            message.nodeType,
                        ),
                label = choice.label,
                selectedOption = choice.id,
            ),
        )
    }
}
