package app.chatbot

import E9.E_2
import G9.f
import G9.y_2
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotData

/**
 * チャットボットのデータを取得するAPI
 */
interface ChatbotDataApi {

    /**
     * データ取得
     */
    @f
    suspend fun fetchChatbotData(@y_2 chatbotDataPath: String): E_2<ChatbotData>
}
