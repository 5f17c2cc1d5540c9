/*
 * Downloads chatbot data over a bound Wi-Fi network and keeps the body in ChatbotDataCache,
 * returning without any signal on failure.
 */
package app.chatbot

import app.tasks3.NetworkHelper
import arc.network.ArcSystemUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import request.ServiceProvider

const val SERVICE_NETWORK_ID = "usage_chatbot_data_download"

/**
 *  チャットボットのデータ取得処理を実施する
 */
suspend fun fetchChatbotDataCoroutine() {
    val context = MyApplication.getAppContext()
    // Skips the download when both the ARC feature and a supported version are present.
    if (ArcSystemUtils.hasArcFeature(context) && ServiceProvider.isVersionSupported()) return
    try {
        if (NetworkHelper.tryBindWifi(SERVICE_NETWORK_ID)) {
            val response = ChatbotNetworkConfig.chatbotDataService.value
                .fetchChatbotData(ChatbotNetworkConfig.chatbotDataPath)
            if (!response.isSuccessful) return
            val body = response.body() ?: return
            ChatbotDataCache.chatbotData = body
        }
    } catch (e: Exception) {
        // 取得失敗時の例外は無視する
    } finally {
        // Runs on every exit past the check, including early returns and a failed bind.
        NetworkHelper.releaseBoundWifi(SERVICE_NETWORK_ID)
    }
}
