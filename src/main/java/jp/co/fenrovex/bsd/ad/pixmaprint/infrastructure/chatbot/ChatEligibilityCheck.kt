package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

class ChatEligibilityCheck(
    private val apiRetrofit: InternetGatedCall,
    private val pdr: String,
    private val token: String,
    private val serialNumber: String
) {
    /**
     * The token goes in the Bearer header; pdr and serial number are passed separately.
     */
    suspend operator fun invoke() = apiRetrofit.callWithInternetGate(200) {
        ChatbotModule.getApiService().checkEligibility(pdr, "Bearer $token", serialNumber)
    }
}
