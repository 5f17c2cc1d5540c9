package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

/**
 * Submits a manual-step inquiry, optionally ending the manual action identified by manualActionId.
 */
data class ScenarioManualExecution(
    private val manualActionId: String?,
    private val clientId: String,
    private val sessionId: String,
    private val accessToken: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val stepId: String,
    private val inquiry: String,
    private val handler: InternetGatedCall
) {
    suspend fun execute(): ApiResult<ChatbotApiService.ExecuteNodeResponse> {
        // Without a manual action id, the end result is left null, but the inquiry text is still
        // sent in the same request.
        val result = manualActionId?.let { ChatbotApiService.EndManualActionResult(endManualActionResult = it) }
        return handler.callWithInternetGate(200) {
            ChatbotModule.getApiService().executeNode(
                clientId = clientId,
                sessionId = sessionId,
                authorization = "Bearer $accessToken",
                scenarioId = scenarioId,
                request = ChatbotApiService.NodeInputRequest(
                    scenarioId = nodeId,
                    stepId = stepId,
                    input = ChatbotApiService.ManualNodeInput(manualInquiry = inquiry, result = result)
                )
            )
        }
    }
}
