package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService

/**
 * マニュアルを表す終了アクションメッセージ
 */
data class ManualMessage(
    val nodeId: String,
    val nodeType: String,
    val category: String,
    val message: String?,
    val type: ChatbotApiService.ManualEndActionType,
    val action: ChatbotApiService.ChoiceNodeParams?,
    val links: List<ChatbotApiService.ManualLink>,
    val uiId: Long,
    val isConsumed: Boolean
) : ChatMessage
