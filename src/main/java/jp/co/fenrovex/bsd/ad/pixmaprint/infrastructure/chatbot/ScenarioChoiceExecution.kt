package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import java.util.UUID

/**
 * Sends one selected choice for a scenario step. All values are fixed at construction, so each
 * execute call sends the same body again, under a new request id.
 */
data class ScenarioChoiceExecution(
    private val pdr: String,
    private val token: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val nodeType: String,
    private val choice: String,
    private val handler: InternetGatedCall
) {
    suspend fun execute(): ApiResult<ChatbotApiService.ScenarioExecutionResponse, ErrorReason> {
        return handler.callWithInternetGate(200) {
            // The request is built inside the gated block, so no call is made unless the handler
            // runs it.
            ChatbotModule.getApiService().executeNode(
                pdr = pdr,
                scenarioId = scenarioId,
                accessToken = "Bearer $token",
                requestId = UUID.randomUUID().toString(),
                body = ChatbotApiService.NodeInputRequest(
                    nodeId = nodeId,
                    nodeType = nodeType,
                    input = ChatbotApiService.ChoiceNodeInput(
                        selectedOption = choice
                    )
                )
            )
        }
    }
}
