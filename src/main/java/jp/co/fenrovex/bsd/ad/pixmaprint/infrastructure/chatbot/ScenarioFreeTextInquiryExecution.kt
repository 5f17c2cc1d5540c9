package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

/**
 * Submits a chosen option together with free-text inquiry for one scenario step.
 */
data class ScenarioFreeTextInquiryExecution(
    private val handler: InternetGatedCall,
    private val clientId: String,
    private val sessionId: String,
    private val accessToken: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val stepId: String,
    private val choice: String,
    private val inquiry: String,
    private val allowFollowUp: Boolean?
) {
    suspend fun execute(): ApiResult<ChatbotApiService.ExecuteNodeResponse> {
        return handler.callWithInternetGate(200) {
            // allowFollowUp is passed on unchanged, so null stays null and is not turned into
            // false. Choice and inquiry are never null.
            ChatbotModule.getApiService().executeNode(
                clientId = clientId,
                sessionId = sessionId,
                authorization = "Bearer $accessToken",
                scenarioId = scenarioId,
                request = ChatbotApiService.NodeInputRequest(
                    scenarioId = nodeId,
                    stepId = stepId,
                    input = ChatbotApiService.FreeTextInquiryNodeInput(
                        selectedChoice = choice,
                        inquiry = inquiry,
                        allowFollowUpQuestions = allowFollowUp
                    )
                )
            )
        }
    }
}
