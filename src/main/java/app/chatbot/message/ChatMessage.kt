package app.chatbot.message

/**
 * チャットボット画面に並ぶメッセージ。
 */
sealed interface ChatMessage
