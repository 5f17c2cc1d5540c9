/*
 * Ends a free-text inquiry: reads node data and the end button label from a
 * FreeTextInquirySolvedConfirmationMessage, wraps them in ExecuteScenarioFreeTextInquiry and
 * passes it to completeAction.
 */
package chat.screen

import app.chatbot.message.ExecuteScenarioFreeTextInquiry
import app.chatbot.message.FreeTextInquirySolvedConfirmationMessage
import app.viewmodel2.ChatbotViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository

class SendNodeAction(
    val viewModel: ChatbotViewModel,
    val message: FreeTextInquirySolvedConfirmationMessage,
) : Function0<Unit> {
    override fun invoke() {
        // endInquiry is always true here, and unlike the choice actions no user-selected option is
        // sent.
        viewModel.completeAction(
            ExecuteScenarioFreeTextInquiry(
                sourceUiId = message.uiId,
                nodeId = message.nodeId,
                nodeType =
                    ChatbotRepository.ScenarioNodeType
                        .fromType(
                            message.nodeType,
                        ),
                endInquiryButtonLabel = message.endInquiryButtonLabel,
                endInquiry = true,
            ),
        )
    }
}
