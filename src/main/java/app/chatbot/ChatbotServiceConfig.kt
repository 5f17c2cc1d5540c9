package app.chatbot

/**
 * Fixed address of the chatbot service; it is a read-only value and never changes while the app
 * runs.
 */
object ChatbotServiceConfig {
    /**
     * チャットボットのサービスURL
     */
    val serviceUrl: String =
        "https://chatbot-api.example"
}
