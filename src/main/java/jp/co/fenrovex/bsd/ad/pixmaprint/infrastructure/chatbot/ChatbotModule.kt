package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import app.chatbot.ApiClientFactory
import app.chatbot.ChatbotServiceFactory
import app.chatbot.ChatbotStateFactory
import app.chatbot.GsonBuilderFactory
import network.ApiRetrofit

/** Lazy holders for networking components used by the chatbot integration. */
object ChatbotModule {
    private val dataSourceLazy: Lazy<Any> = lazy(GsonBuilderFactory())
    private val cacheLazy: Lazy<Any> = lazy(ChatbotStateFactory(0))
    private val retrofitLazy: Lazy<Any> = lazy(ApiClientFactory())
    private val apiServiceLazy: Lazy<Any> = lazy(ChatbotServiceFactory(0))

    /**
     * Built when ChatbotModule is first accessed, which evaluates retrofitLazy at that point.
     * apiServiceLazy is evaluated on the first getApiService call.
     */
    val repository: ErrorResponseAdapter = ErrorResponseAdapter(retrofitLazy.value as ApiRetrofit)

    fun getApiService(): ChatbotApiService = apiServiceLazy.value as ChatbotApiService
}
