/*
 * Holds process-wide lazy holders whose factory objects run the first time each value is read. The
 * values are typed Any? and are cast where they are used, so a factory that returns the wrong type
 * fails with ClassCastException at that cast.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import app.chatbot.ApiClientFactory
import app.chatbot.ChatbotServiceFactory
import app.chatbot.ChatbotStateFactory
import app.chatbot.GsonBuilderFactory
import retrofit2.Retrofit

/** Lazy holders for networking components used by the chatbot integration. */
object ChatbotModule {
    @JvmField internal val dataSourceLazy: Lazy<Any?> = lazy(GsonBuilderFactory())
    @JvmField internal val cacheLazy: Lazy<Any?> = lazy(ChatbotStateFactory(0))
    internal val retrofitLazy: Lazy<Any?> = lazy(ApiClientFactory())
    private val apiServiceLazy: Lazy<Any?> = lazy(ChatbotServiceFactory(0))

    /**
     * Built when the object itself is first initialized, so it forces retrofitLazy at that moment
     * rather than on demand.
     */
    val errorResponseAdapter: ErrorResponseAdapter = ErrorResponseAdapter(retrofitLazy.value as Retrofit)

    fun getApiService(): ChatbotApiService = apiServiceLazy.value as ChatbotApiService
}
