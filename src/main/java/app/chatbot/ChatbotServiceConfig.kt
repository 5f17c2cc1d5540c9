package app.chatbot

/**
 * Address of the chatbot service; it is a read-only value and never changes while the app runs.
 * With the system property chatbot.port set, it is the local stand-in on 127.0.0.1 at that port
 * (stubs/chatbot/ChatbotServer).
 */
object ChatbotServiceConfig {
    /**
     * チャットボットのサービスURL
     */
    val serviceUrl: String =
        System.getProperty("chatbot.port")?.let { "http://127.0.0.1:$it/" } ?: "https://chatbot-api.example"
}
