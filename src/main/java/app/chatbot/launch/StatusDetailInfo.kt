package app.chatbot.launch

/**
 * 発生したエラーの詳細情報を保持するデータクラス
 *
 * @property errorCode エラーコード
 * @property severity エラーの深刻度
 */
data class StatusDetailInfo(
    val errorCode: String,
    val severity: Int
)
