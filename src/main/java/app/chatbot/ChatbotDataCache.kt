package app.chatbot

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotData

/**
 *  チャットボットデータ Cache
 */
object ChatbotDataCache {

    /**
     * チャットボットデータの取得と保持用
     */
    var chatbotData: ChatbotData? = null
}
