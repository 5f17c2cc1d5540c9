package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService

/**
 * マニュアルの終了アクションを表すメッセージ。
 * optionsはChoiceMessage.optionsと同じ型で保持する
 */
data class ManualEndActionMessage(
    val nodeId: String,
    val nodeType: String,
    val label: String?,
    val options: List<ChatbotApiService.ChoiceOption>,
    val uiId: Long,
    val isConsumed: Boolean
) : ChatMessage
