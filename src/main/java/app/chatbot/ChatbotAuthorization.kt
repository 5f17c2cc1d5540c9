package app.chatbot

/**
 * 認証情報格納データクラス
 * @property pdr PDR値
 * @property token トークン情報
 * @property serialNumber プリンターのシリアル番号
 * @property scenarioDefinition シナリオ詳細情報
 * @property errorCode エラーコード
 * @property language 言語
 * @property deviceId デバイスID
 * @property scenarioId シナリオID
 */
data class ChatbotAuthorization(
    val pdr: String? = null,
    val token: String? = null,
    val serialNumber: String? = null,
    val scenarioDefinition: LantedorErrorEvent? = null,
    val errorCode: String? = null,
    val language: String? = null,
    val deviceId: String? = null,
    val scenarioId: String? = null,

    )
