package app.chatbot

/**
 * シナリオ定義（ID と種別）
 */
data class LantedorErrorEvent(
    @JvmField val id: String,
    @JvmField val type: String,
)
