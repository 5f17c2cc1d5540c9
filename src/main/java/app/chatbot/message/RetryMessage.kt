package app.chatbot.message

/**
 * 再送できるエラー枠を表すメッセージ。
 *
 * @param showUserWarning ユーザー向けの警告を併せて表示するかどうか
 */
data class RetryMessage(
    val showUserWarning: Boolean = false
) : TransientMessage
