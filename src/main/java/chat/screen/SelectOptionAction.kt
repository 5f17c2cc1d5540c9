/*
 * Turns a tap on one option of a ChoiceMessage into an ExecuteScenarioChoice and passes it to the
 * view model's completeAction. The message supplies its ui id and node data, and the chosen option
 * supplies the label and id.
 */
package chat.screen

import app.chatbot.message.ChoiceMessage
import app.chatbot.message.ExecuteScenarioChoice
import app.viewmodel2.ChatbotViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService

class SelectOptionAction(
    val viewModel: ChatbotViewModel,
    val message: ChoiceMessage,
    val choice: ChatbotApiService.ChoiceOption,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.completeAction(
            ExecuteScenarioChoice(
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
