/*
 * Callers must pass sourceUiId, nodeId, nodeType and endInquiry, while user input, message id and
 * end-inquiry button label default to null.
 */
package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot.ChatbotRepository.ScenarioNodeType

internal data class ExecuteScenarioFreeTextInquiry(
    val sourceUiId: Long?,
    val nodeId: String,
    val nodeType: ScenarioNodeType,
    val userInput: String? = null,
    val messageId: String?=null,
    val endInquiryButtonLabel: String? = null,
    val endInquiry: Boolean?
) : ScenarioStep
