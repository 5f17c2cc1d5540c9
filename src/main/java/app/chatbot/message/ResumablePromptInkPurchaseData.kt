package app.chatbot.message

/**
 * インク購入の案内に使うデータ。
 *
 * @param nodeId 対象NodeのID
 * @param nodeType 対象NodeのnodeType
 */
data class ResumablePromptInkPurchaseData(
    val nodeId: String,
    val nodeType: String
)
