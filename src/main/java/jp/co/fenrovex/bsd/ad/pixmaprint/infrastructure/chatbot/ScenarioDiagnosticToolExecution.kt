/*
 * Sends a diagnostic tool's result for one scenario step through the internet-gated handler;
 * values are fixed at construction, and each execute call gets a new request id.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import java.util.UUID

data class ScenarioDiagnosticToolExecution(
    private val diagnosisResult: String?,
    private val pdr: String,
    private val token: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val nodeType: String,
    private val handler: InternetGatedCall
) {
    suspend fun execute(): ApiResult<ChatbotApiService.ScenarioExecutionResponse, ErrorReason> {
        // A null diagnosisResult leaves input null, yet the request is still sent without node
        // input.
        val input = diagnosisResult?.let { ChatbotApiService.DiagnosticToolNodeInput(it) }
        return handler.callWithInternetGate(200) {
            ChatbotModule.getApiService().executeNode(
                pdr = pdr,
                scenarioId = scenarioId,
                accessToken = "Bearer $token",
                requestId = UUID.randomUUID().toString(),
                body = ChatbotApiService.NodeInputRequest(
                    nodeId = nodeId,
                    nodeType = nodeType,
                    input = input
                )
            )
        }
    }
}
