/*
 * Holds the fixed path, base URL and HTTP client for downloading chatbot data. It builds the
 * Retrofit ChatbotDataApi from them only once, on the first access to chatbotDataService.value.
 */
package app.chatbot

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * ChatbotNetworkConfig
 * チャットボットのネットワーク関連クラス
 */
object ChatbotNetworkConfig {
    /**
     * チャットボットのデータ取得Path
     */
    internal val chatbotDataPath: String =
        "rmds/ij/ijs/portal/chatbotdata.json"

    /**
     * チャットボットのデータ取得URL
     */
    @JvmField val baseUrl: String =
        "https://downloads.example/"

    /**
     * ネットワーク通信用のhttpClient
     */
    @JvmField val httpClient: OkHttpClient =
        OkHttpClient.Builder().apply {
            // タイムアウトを設定する
            connectTimeout(1500, TimeUnit.MILLISECONDS)
            readTimeout(1500, TimeUnit.MILLISECONDS)
        }.build()

    /**
     * チャットボットデータ取得APIを生成する
     */
    internal val chatbotDataService: Lazy<ChatbotDataApi> =
        lazy {
            // Kotlin's default lazy is synchronized, so this block runs once even when several
            // callers reach it at the same time.
            val json = ChatbotJsonConfig.createChatbotJsonConfig()
            ChatbotRetrofitFactory.create(baseUrl, httpClient, json)
                .create(ChatbotDataApi::class.java)
        }
}
