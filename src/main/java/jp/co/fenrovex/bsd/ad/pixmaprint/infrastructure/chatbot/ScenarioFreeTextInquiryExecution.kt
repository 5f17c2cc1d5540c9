package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import java.util.UUID

/**
 * Submits the typed text of a free-text inquiry, or its end, for one scenario step.
 */
data class ScenarioFreeTextInquiryExecution(
    private val handler: InternetGatedCall,
    private val pdr: String,
    private val token: String,
    private val scenarioId: String,
    private val nodeId: String,
    private val nodeType: String,
    private val userInput: String?,
    private val messageId: String?,
    private val endInquiry: Boolean?
) {
    suspend fun execute(): ApiResult<ChatbotApiService.ScenarioExecutionResponse, ErrorReason> {
        return handler.callWithInternetGate(200) {
            // endInquiry is passed on unchanged, so null stays null and is not turned into
            // false. userInput and messageId may be null.
            ChatbotModule.getApiService().executeNode(
                pdr = pdr,
                scenarioId = scenarioId,
                accessToken = "Bearer $token",
                requestId = UUID.randomUUID().toString(),
                body = ChatbotApiService.NodeInputRequest(
                    nodeId = nodeId,
                    nodeType = nodeType,
                    input = ChatbotApiService.FreeTextInquiryNodeInput(
                        userInput = userInput,
                        messageId = messageId,
                        endInquiry = endInquiry
                    )
                )
            )
        }
    }
}
