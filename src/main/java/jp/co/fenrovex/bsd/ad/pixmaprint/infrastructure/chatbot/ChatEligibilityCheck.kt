package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

class ChatEligibilityCheck(
    private val apiRetrofit: InternetGatedCall,
    private val token: String,
    private val deviceId: String,
    private val locale: String
) {
    /**
     * The device id goes in the Bearer header; the token is passed separately.
     */
    suspend operator fun invoke() = apiRetrofit.callWithInternetGate(200) {
        ChatbotModule.getApiService().checkEligibility(token, "Bearer $deviceId", locale)
    }
}
