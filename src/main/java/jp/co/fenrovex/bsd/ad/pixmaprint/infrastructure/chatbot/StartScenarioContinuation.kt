package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import java.net.HttpURLConnection

/**
 * Starts a chatbot scenario through [InternetGatedCall], expecting an
 * HTTP 201 Created response.
 */
internal class StartScenarioContinuation(
    private val gate: InternetGatedCall,
    private val scenarioId: String,
    private val accessToken: String,
    private val locale: String,
    private val deviceId: String,
    private val printerModel: String,
    private val sessionId: String,
    private val userId: String,
    private val appVersion: String,
) {
    /**
     * Returns the ApiResult of the gated call. Any status other than 201 becomes HttpError,
     * including other 2xx codes.
     */
    suspend operator fun invoke() =
        gate.callWithInternetGate(expectedCode = HttpURLConnection.HTTP_CREATED) {
            // The token is sent with the "Bearer " scheme prefix. The call runs between the bind
            // and the release of the internet gate.
            ChatbotModule.getApiService().startScenario(
                scenarioId,
                "Bearer $accessToken",
                locale,
                ChatbotApiService.ScenarioStartRequest(
                    deviceId,
                    "1",
                    printerModel,
                    sessionId,
                    userId = userId,
                    appVersion = appVersion
                )
            )
        }
}
