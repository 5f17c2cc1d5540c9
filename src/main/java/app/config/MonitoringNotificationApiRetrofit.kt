/*
 * Talks to the monitoring-notification server for one client record. updateSetting turns a
 * ConnectionStatusLog into a ClientInfoDto and signs the request path plus a timestamp with
 * HMAC-SHA256. It then sends the request through ApiConfig.monitoringService and maps the HTTP
 * status to a RegistrationResult. register passes this instance and the client to registerSetting,
 * and unregister reuses updateSetting. Network work runs on Dispatchers.IO.
 */
package app.config

import app.crypto.format.PayloadDecryptor
import app.function.ConnectionStatusLog
import app.function.RegistrationClient
import app.function.RegistrationClient.RegistrationResult
import java.io.IOException
import java.time.Instant
import java.time.temporal.ChronoUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring.ClientInfoDto
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring.MonitoringNotificationPrinterDto
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring.registerSetting
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MonitoringNotificationApiRetrofit : RegistrationClient {

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * The signed text is the path with pdr filled in, then the client ID (nothing when null), then
     * the timestamp, all as UTF-8. The key is the UTF-8 bytes of PayloadDecryptor.payloadKey. The
     * result is "HMAC-SHA256 " followed by 64 lowercase hex characters.
     */
    fun createSignature(pdr: String, currentDate: String, clientId: String?): String {
        val payload = "/api/v1/{pdr}/clients/"
            .replace("{pdr}", pdr) + (clientId ?: "") + currentDate
        val key = PayloadDecryptor.payloadKey.toByteArray(Charsets.UTF_8)
        val mac = Mac.getInstance("HmacSHA256").apply {
            init(SecretKeySpec(key, "HmacSHA256"))
        }
        val hash = mac.doFinal(payload.toByteArray(Charsets.UTF_8))
        return "HMAC-SHA256 " + hash.toHex()
    }

    private fun ByteArray.toHex(delimiter: CharSequence = ""): String {
        // Masking with 0xff turns signed bytes into 0..255, and padding keeps two digits per byte,
        // so -1 gives "ff" and 10 gives "0a".
        return joinToString(delimiter) {
            (it.toInt() and 0xff).toString(16).padStart(2, '0')
        }
    }

    /**
     * Copies fields one to one; a null appInfo, deviceInfo or printerList leaves the matching DTO
     * fields null instead of failing.
     */
    fun toClientInfo(client: ConnectionStatusLog): ClientInfoDto {
        return ClientInfoDto(
            appKey = client.appInfo?.appKey,
            notifiMethod = client.appInfo?.notifiMethod,
            uriChannel = client.uriChannel,

            country = client.deviceInfo?.country,
            language = client.deviceInfo?.language,

            appName = client.appInfo?.appName,
            appVersion = client.appInfo?.appVersion,
            platform = client.appInfo?.platform,
            capability = client.appInfo?.capability,

            monitoringEnabled = client.monitoringEnabled,
            marketingPermitted = client.marketingAgreement,
            printers = client.printerList?.map {
                MonitoringNotificationPrinterDto(
                    serialNumber = it.serialNumber,
                    pdr = it.pdr,
                    deviceId = it.deviceId,
                )
            }
        )
    }

    override suspend fun updateSetting(client: ConnectionStatusLog): RegistrationResult {
        return withContext(dispatcher) {
            val clientInfo = toClientInfo(client)

            // A missing client ID returns Failure without any request; the DTO is already built by
            // then but goes unused.
            val clientId = client.clientId ?: return@withContext RegistrationResult.Failure

            // Truncating to seconds keeps fractions out of the ISO-8601 text, and the same string
            // is both signed and sent, so the signature covers exactly the timestamp that travels
            // with it.
            val currentDate: String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

            val signature = createSignature(client.pdr, currentDate, clientId)

            val response = try {
                ApiConfig.monitoringService.updateClient(
                    signature,
                    currentDate,
                    client.pdr,
                    clientId,
                    clientInfo
                )
            } catch (e: IOException) {
                // Only IOException becomes Failure; any other exception from the call propagates
                // out of this method.
                return@withContext RegistrationResult.Failure
            }

            when (response.code()) {
                200,
                201 -> RegistrationResult.Success
                // 404 is reported as NeedRegistration rather than Failure, so callers can tell it
                // apart from other error codes.
                404 -> {
                    RegistrationResult.NeedRegistration
                }
                else -> RegistrationResult.Failure
            }
        }
    }

    override suspend fun register(client: ConnectionStatusLog): RegistrationResult {
        return withContext(dispatcher) { registerSetting(this@MonitoringNotificationApiRetrofit, client) }
    }

    // The API has no delete: a client is unregistered by updating it with the plan's settings
    // (monitoring off).
    override suspend fun unregister(client: ConnectionStatusLog): RegistrationResult = updateSetting(client)
}
