package app.chatbot.message

/**
 * フリー入力の「問題解決確認」ノードを表すメッセージ
 *
 * endInquiryMessageは本文、endInquiryButtonLabelは終了ボタンの文字列。
 * isConsumedはメッセージが既に使われたかどうかを表す
 */
data class FreeTextInquirySolvedConfirmationMessage(
    val nodeId: String,
    val nodeType: String,
    val endInquiryMessage: String?,
    val endInquiryButtonLabel: String?,
    val uiId: Long,
    val isConsumed: Boolean
) : ChatMessage
