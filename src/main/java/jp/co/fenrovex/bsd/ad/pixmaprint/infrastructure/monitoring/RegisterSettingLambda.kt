/*
 * Registers a client from a ConnectionStatusLog: it builds the request body, signs pdr, a
 * second-precision timestamp and clientId, sends the request, and maps the HTTP status to a
 * RegistrationResult, with IOException giving Failure.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring

import app.config.ApiConfig
import app.config.MonitoringNotificationApiRetrofit
import app.function.ConnectionStatusLog
import app.function.RegistrationClient
import java.io.IOException
import java.time.Instant
import java.time.temporal.ChronoUnit

suspend fun registerSetting(
    repository: MonitoringNotificationApiRetrofit,
    setting: ConnectionStatusLog
): RegistrationClient.RegistrationResult {
    val requestBody = repository.toClientInfo(setting)
    // The signature and the xTimestamp header both use this one string, so they stay consistent.
    val timestamp = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
    val clientId = setting.clientId

    val signature = repository.createSignature(setting.pdr, timestamp, clientId)

    return try {
        val response = ApiConfig.monitoringService.registerClient(
            authorization = signature,
            xTimestamp = timestamp,
            partnerId = setting.pdr,
            body = requestBody
        )
        // A 200 or 201 with a null body is still Failure, 404 gives NeedRegistration, and any
        // other code gives Failure.
        when (response.raw().code) {
            200, 201 -> {
                val body = response.body()
                if (body == null) {
                    RegistrationClient.RegistrationResult.Failure
                } else {
                    RegistrationClient.RegistrationResult.SuccessWithClientId(body.clientId)
                }
            }
            404 -> RegistrationClient.RegistrationResult.NeedRegistration
            else -> RegistrationClient.RegistrationResult.Failure
        }
    } catch (_: IOException) {
        RegistrationClient.RegistrationResult.Failure
    }
}
