package app.chatbot.message

/**
 * 応答待ちの間に表示するローディング枠
 */
data object ResponseLoadingMessage : TransientMessage
