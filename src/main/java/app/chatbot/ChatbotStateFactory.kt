package app.chatbot

import androidx.compose.runtime.mutableStateOf
import app.config.AppConfig
import java.util.concurrent.TimeUnit
import o9.w_2

/**
 * Kind 0 builds an HTTP client with retry and 30-second timeouts. Any other kind yields a mutable
 * state that starts as an empty string.
 */
internal class ChatbotStateFactory(private val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> w_2(
                w_2.a_2().apply {
                    val chatbotStateFactory = RetryInterceptor()
                    a(chatbotStateFactory)
                    val connectionType = A9.a_2(0).apply {
                        a(AppConfig.connectionType)
                    }
                    a(connectionType)
                    b(30000L, TimeUnit.MILLISECONDS)
                    c(30000L, TimeUnit.MILLISECONDS)
                }
            )
            else -> mutableStateOf("")
        }
    }
}
