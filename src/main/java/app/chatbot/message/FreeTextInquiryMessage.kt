package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService

/**
 * フリー入力ノードを表すメッセージ
 */
data class FreeTextInquiryMessage(
    val nodeId: String,
    val nodeType: String,
    val messageId: String?,
    val assistantMessage: String?,
    val citations: List<ChatbotApiService.Citation>?
) : ChatMessage
