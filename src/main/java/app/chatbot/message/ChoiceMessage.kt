package app.chatbot.message

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService

/**
 * フローのchoice選択肢を表すメッセージ。
 * isConsumedは選択肢が既に使われたかどうかを表す
 */
data class ChoiceMessage(
    val nodeId: String,
    val nodeType: String,
    val label: String?,
    val options: List<ChatbotApiService.ChoiceOption>,
    val uiId: Long,
    val isConsumed: Boolean
) : ChatMessage
