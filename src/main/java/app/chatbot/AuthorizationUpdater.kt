/*
 * Returns a function that copies a ChatbotAuthorization, setting language and device ID from the
 * constructor and the scenario ID from the ScenarioResponse body of result, while every other
 * field carries over.
 */
package app.chatbot

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ApiResult
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot.ChatbotApiService

/**
 * result must be an ApiResult.Success whose body is a ScenarioResponse; otherwise the cast
 * throws.
 */
internal class AuthorizationUpdater(
    private val language: String,
    private val deviceId: String,
    private val result: ApiResult<*, *>
) : (ChatbotAuthorization) -> ChatbotAuthorization {

    /**
     * 認証情報に言語・デバイスID・シナリオIDを反映する
     */
    override fun invoke(authorization: ChatbotAuthorization): ChatbotAuthorization {
        // A result that is not a Success, or that has another body type, throws ClassCastException
        // here on each invoke.
        val chatbotResponse: ChatbotApiService.ScenarioResponse =
            (result as ApiResult.Success<*>).body as ChatbotApiService.ScenarioResponse
        val scenarioId = chatbotResponse.scenarioId
        return authorization.copy(
            language = language,
            deviceId = deviceId,
            scenarioId = scenarioId
        )
    }
}
