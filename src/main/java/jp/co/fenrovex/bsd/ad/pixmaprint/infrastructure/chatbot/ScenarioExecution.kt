package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import java.util.UUID

/**
 * チャットボットシナリオノード実行（インフラ層）
 */
class ScenarioExecution(
    private val apiRetrofit: InternetGatedCall,
    private val pdr: String,
    private val token: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val nodeType: String
) {
    /**
     * NodeInput実行
    */
    suspend operator fun invoke() =
        apiRetrofit.callWithInternetGate(
            expectedCode = 200,
            block = {
                ChatbotModule.getApiService().executeNode(
                    pdr = pdr,
                    scenarioId = scenarioId,
                    accessToken = "Bearer $token",
                    requestId = UUID.randomUUID().toString(),
                    body = ChatbotApiService.NodeInputRequest(nodeId = nodeId, nodeType = nodeType)
                ) }
        )
}
