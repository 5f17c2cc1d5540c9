package app.chatbot

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotData
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * チャットボットのデータを取得するAPI
 */
interface ChatbotDataApi {

    /**
     * データ取得
     */
    @GET
    suspend fun fetchChatbotData(@Url chatbotDataPath: String): Response<ChatbotData>
}
