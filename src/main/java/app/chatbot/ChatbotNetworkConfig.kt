package app.chatbot

import java.util.concurrent.TimeUnit
import o9.w_2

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
    private val baseUrl: String =
        "https://downloads.example/"

    /**
     * ネットワーク通信用のhttpClient
     */
    private val httpClient: w_2 =
        w_2.a_2().apply {
            // タイムアウトを設定する
            b(1500, TimeUnit.MILLISECONDS)
            c(1500, TimeUnit.MILLISECONDS)
        }.let(::w_2)

    /**
     * チャットボットデータ取得APIを生成する
     */
    internal val chatbotDataService: Lazy<ChatbotDataApi> =
        lazy {
            // Built on first access to value, so the JSON config and the Retrofit service are
            // created only when data is first fetched.
            val json = ChatbotJsonConfig.createChatbotJsonConfig()
            ChatbotRetrofitFactory.create(baseUrl, httpClient, json)
                .b(ChatbotDataApi::class.java)
        }
}
