/*
 * Obtains an app token for the printer by POSTing to a getapptoken path appended to a base string
 * that preferences store under the printer's MAC address. Each attempt opens a fresh HTTPS
 * connection with a per-install x-aoa-string header and a digest Authorization header built from
 * the serial number. toResponseKind sorts the status code: OK responses are parsed as JSON,
 * retryable ones wait in awaitRetryDelay and loop, and the rest end as Failed or Unavailable.
 */
package app.webarchive

import app.aoa.AoaResult
import app.webarchive.AoaAuthClient.HttpResponseKind
import java.net.URL
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive

internal suspend fun AoaAuthClient.getAppToken(serialNumber: String): AoaResult {
    val deviceName   = printer.macAddress
    val existingToken = storage.preferences.getString(deviceName, null)
    // A base that does not parse as a URL returns Failed before any request is made.
    val url = try { URL("${existingToken}/api/aoa/v1/getapptoken") } catch (_: Exception) { return AoaResult.Failed(includeDetails) }
    var retryCount = 0

    // This allows at most four requests: the first one plus three retries.
    while (retryCount <= 3) {
        val connection = url.openConnection() as HttpsURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout    = 15000
        connection.requestMethod  = "POST"

        try {
            coroutineContext.ensureActive()

            // A client string is generated and stored on first use.
            val xAoaString = storage.preferences.getString("x-aoa-string", null)
                ?: UUID.randomUUID().toString().also { storage.putString(it, "x-aoa-string") }

            connection.setRequestProperty("x-aoa-string", xAoaString)
            // The method is read back from the connection, so the digest covers the same verb that
            // is sent.
            val method = connection.requestMethod
            connection.setRequestProperty(
                "Authorization",
                buildDigestAuth(method, serialNumber, "/api/aoa/v1/getapptoken")
            )
            connection.connect()
            val response = toResponseKind(connection.responseCode)

            when (response) {
                is HttpResponseKind.OkResponse -> {
                    val json = readJson(connection.inputStream)
                        ?: return AoaResult.OtherError
                    // Result code "1000" means success; the token is saved only when a stored base
                    // exists, and Success carries empty strings. Any other code goes to
                    // parseResult.
                    if (json.getString("result") == "1000") {
                        val appToken = json.getString("app_token")
                        if (existingToken != null) {
                            storage.saveString(appToken, existingToken)
                        }
                        return AoaResult.Success("", "")
                    }
                    return parseResult(json)
                }
                is HttpResponseKind.OtherResponse   -> return AoaResult.Failed(includeDetails)
                is HttpResponseKind.RetryResponse   -> {
                    connection.disconnect()
                    // Example: the fourth retryable response makes retryCount 4 and returns
                    // Failed without waiting.
                    if (++retryCount > 3) return AoaResult.Failed(includeDetails)
                    awaitRetryDelay(retryCount)
                }
                is HttpResponseKind.ServiceUnavailable -> return AoaResult.Unavailable
            }
        } catch (e: Exception) {
            // Rethrown so cancellation propagates instead of becoming a Failed result.
            if (e is CancellationException) throw e
            return AoaResult.Failed(includeDetails)
        } finally {
            // This runs on every exit from an attempt, returns included, so each connection is
            // released.
            connection.disconnect()
        }
    }
    return AoaResult.OtherError
}
