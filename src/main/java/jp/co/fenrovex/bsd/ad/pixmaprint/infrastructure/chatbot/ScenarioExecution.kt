package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

/**
 * チャットボットシナリオノード実行（インフラ層）
 */
class ScenarioExecution(
    private val apiRetrofit: InternetGatedCall,
    private val userId: String,
    private val token: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val inputValue: String,
    private val locale: String
) {
    /**
     * NodeInput実行
    */
    suspend operator fun invoke(): Any? =
        apiRetrofit.callWithInternetGate(
            networkResponseErrorLevel = 200,
            apiCall = {
                ChatbotModule.getApiService().executeNode(
                    user = userId,
                    cookie = token,
                    authorization = "Bearer $scenarioId",
                    nodeId = nodeId,
                    body = ChatbotApiService.NodeInputRequest(value = inputValue, locale = locale)
                ) }
        )
}
