/*
 * Builds a scenario start request from the constructor values and sends it through the internet
 * gate, which binds the connection and maps the response.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import java.net.HttpURLConnection
import java.util.UUID

/**
 * Starts a chatbot scenario through [InternetGatedCall], expecting an
 * HTTP 201 Created response.
 */
internal class StartScenarioContinuation(
    private val gate: InternetGatedCall,
    private val pdr: String,
    private val token: String,
    private val errorCode: String?,
    private val scenarioId: String,
    private val language: String,
    private val serialNo: String,
    private val deviceId: String,
) {
    /**
     * Only a 201 with a non-null body yields Success; any other success code, such as 200, becomes
     * an HttpError without a parsed error body.
     */
    suspend operator fun invoke() =
        gate.callWithInternetGate(expectedCode = HttpURLConnection.HTTP_CREATED) {
            // A new random UUID is generated on each invoke, and the token gets its "Bearer "
            // prefix here.
            ChatbotModule.getApiService().startScenario(
                pdr,
                "Bearer $token",
                UUID.randomUUID().toString(),
                ChatbotApiService.ScenarioStartRequest(
                    scenarioId,
                    "1",
                    language,
                    serialNo,
                    deviceId = deviceId,
                    errorCode = errorCode
                )
            )
        }
}
