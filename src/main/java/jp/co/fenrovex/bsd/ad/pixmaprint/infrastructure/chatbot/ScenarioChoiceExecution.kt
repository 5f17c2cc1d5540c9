package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

/**
 * Sends one selected choice for a scenario step. All values are fixed at construction, so each
 * execute call sends the same request again.
 */
data class ScenarioChoiceExecution(
    private val clientId: String,
    private val sessionId: String,
    private val accessToken: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val stepId: String,
    private val choice: String,
    private val handler: InternetGatedCall
) {
    suspend fun execute(): ApiResult<ChatbotApiService.ExecuteNodeResponse> {
        return handler.callWithInternetGate(200) {
            // The request is built inside the gated block, so no call is made unless the handler
            // runs it.
            ChatbotModule.getApiService().executeNode(
                clientId = clientId,
                sessionId = sessionId,
                authorization = "Bearer $accessToken",
                scenarioId = scenarioId,
                request = ChatbotApiService.NodeInputRequest(
                    scenarioId = nodeId,
                    stepId = stepId,
                    input = ChatbotApiService.ChoiceNodeInput(
                        selectedChoice = choice
                    )
                )
            )
        }
    }
}
