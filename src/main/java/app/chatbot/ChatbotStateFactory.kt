/*
 * Produces one of two objects, chosen by kind: 0 builds an OkHttpClient that retries and logs with
 * 30-second timeouts, and any other value gives a Compose mutable state holding an empty string.
 */
package app.chatbot

import androidx.compose.runtime.mutableStateOf
import app.config.AppConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

internal class ChatbotStateFactory(private val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> OkHttpClient.Builder().apply {
                    val retryInterceptor = RetryInterceptor()
                    // RetryInterceptor is added before the logger, so the logger sits inside it
                    // and logs each retry attempt separately.
                    addInterceptor(retryInterceptor)
                    val loggingInterceptor = HttpLoggingInterceptor().apply {
                        level = AppConfig.httpLogLevel
                    }
                    addInterceptor(loggingInterceptor)
                    connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    readTimeout(30000L, TimeUnit.MILLISECONDS)
                }.build()
            else -> mutableStateOf("")
        }
    }
}
