package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

/**
 * Reports a diagnostic tool outcome for one scenario step. The outcome may be null.
 */
data class ScenarioDiagnosticToolExecution(
    private val diagnosticToolResult: String?,
    private val clientId: String,
    private val sessionId: String,
    private val accessToken: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val stepId: String,
    private val handler: InternetGatedCall
) {
    suspend fun execute(): ApiResult<ChatbotApiService.ExecuteNodeResponse> {
        // A null tool result leaves the node input null instead of wrapping an empty string, so no
        // tool output is sent.
        val input = diagnosticToolResult?.let { ChatbotApiService.DiagnosticToolNodeInput(it) }
        return handler.callWithInternetGate(200) {
            ChatbotModule.getApiService().executeNode(
                clientId = clientId,
                sessionId = sessionId,
                authorization = "Bearer $accessToken",
                scenarioId = scenarioId,
                request = ChatbotApiService.NodeInputRequest(
                    scenarioId = nodeId,
                    stepId = stepId,
                    input = input
                )
            )
        }
    }
}
