package app.chatbot.message

/**
 * 一時的に表示するメッセージの種別。
 */
sealed interface TransientMessage : ChatMessage
