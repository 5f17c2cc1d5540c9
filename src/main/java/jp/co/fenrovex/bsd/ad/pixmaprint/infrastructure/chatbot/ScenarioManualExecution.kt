package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import java.util.UUID

/**
 * Submits a manual-step sub-category, optionally ending the manual action with selectedOption.
 */
data class ScenarioManualExecution(
    private val selectedOption: String?,
    private val pdr: String,
    private val token: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val nodeType: String,
    private val subManualCategory: String?,
    private val handler: InternetGatedCall
) {
    suspend fun execute(): ApiResult<ChatbotApiService.ScenarioExecutionResponse, ErrorReason> {
        // Without a selected option, the end result is left null, but the sub-category is still
        // sent in the same request.
        val result = selectedOption?.let { ChatbotApiService.EndManualActionResult(selectedOption = it) }
        return handler.callWithInternetGate(200) {
            ChatbotModule.getApiService().executeNode(
                pdr = pdr,
                scenarioId = scenarioId,
                accessToken = "Bearer $token",
                requestId = UUID.randomUUID().toString(),
                body = ChatbotApiService.NodeInputRequest(
                    nodeId = nodeId,
                    nodeType = nodeType,
                    input = ChatbotApiService.ManualNodeInput(subManualCategory = subManualCategory, endManualActionResult = result)
                )
            )
        }
    }
}
