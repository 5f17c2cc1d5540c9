/*
 * Sends typed text as a free-text inquiry. Each call hands the view model an
 * ExecuteScenarioFreeTextInquiry with the node and message ids from the captured inquiry state and
 * the text as user input. The action has no source UI id and endInquiry set to false.
 */
package chat.screen

import app.chatbot.message.ExecuteScenarioFreeTextInquiry
import app.viewmodel2.ChatbotViewModel
import app.viewmodel2.FreeTextInquiryState
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType

class `SendMessageLambda`(
    val `$viewModel`: ChatbotViewModel,
    val `$freeTextInquiry`: FreeTextInquiryState
) : Function1<String, Unit> {
    override fun invoke(message: String) {
        `$viewModel`.completeAction(
            ExecuteScenarioFreeTextInquiry(
                sourceUiId = null,
                nodeId = `$freeTextInquiry`.nodeId,
                nodeType = ScenarioNodeType.FreeTextInquiry,
                userInput = message,
                messageId = `$freeTextInquiry`.messageId,
                endInquiry = false
            )
        )
    }
}
