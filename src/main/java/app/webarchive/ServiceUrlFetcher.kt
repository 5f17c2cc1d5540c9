/*
 * Asks the printer's server for its service URLs with a POST and retries some failures. Everything
 * it reads comes from the repository's scope: the server URL and access token from preferences,
 * the id and password from encrypted preferences, and the response helpers toResponseKind,
 * readJson, parseResult and awaitRetryDelay. Each attempt opens a fresh HTTPS connection. Each
 * path out of the loop maps to an AoaResult, except cancellation, which is rethrown.
 */
package app.webarchive

import app.aoa.AoaResult
import app.webarchive.AoaAuthClient.HttpResponseKind
import java.net.URL
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import org.json.JSONObject

class ServiceUrlFetcher(
    private val repository: AoaAuthClient
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope): AoaResult =
        with(repository) {
            val printerDevice = printer
            // Server URL is stored per MAC address, its access token per server URL
            val currentUrl = storage.preferences.getString(printerDevice.macAddress, null)
                ?: return AoaResult.Failed(includeDetails = includeDetails)
            val accessToken =
                currentUrl?.let { storage.preferences.getString(it, null) }
            val url = URL("$currentUrl/api/aoa/v1/getserviceurl")
            // Credentials are stored as JSON under the printer's MAC address
            val commandId = printerDevice.macAddress.let {
                storage.encryptedPreferences?.getString(it, null)
            }?.let {
                JSONObject(it).getString("id")
            }
            val password = printerDevice.macAddress.let {
                storage.encryptedPreferences?.getString(it, null)
            }?.let {
                JSONObject(it).getString("password")
            }
            // The body is built by hand, and JSONObject.quote escapes the values, so a password
            // that contains a quote still gives valid JSON.
            val jsonBody =
                "{\"id\":" + JSONObject.quote(commandId.toString()) +
                    ",\"password\":" + JSONObject.quote(password.toString()) +
                    ",\"service\":\"sse\"}"

            // attempt counts retries. Each retry response raises it and then waits
            // awaitRetryDelay(attempt), so the delays run for 1, 2 and 3, and a fourth retry
            // response returns Failed, for at most four requests.
            var attempt = 0
            while (attempt <= 3) {
                val connection = url.openConnection() as HttpsURLConnection
                connection.connectTimeout = 15_000
                connection.readTimeout = 15_000
                connection.requestMethod = "POST"
                try {
                    // This check comes before any bytes are sent, so a cancelled caller makes no
                    // further request.
                    coroutineScope.ensureActive()
                    val rawBodyBytes = jsonBody.toByteArray(Charsets.UTF_8)
                    // The fixed length is the UTF-8 byte count, not the string length: a password
                    // 'é' is one char but two bytes.
                    connection.setFixedLengthStreamingMode(rawBodyBytes.size)
                    connection.setRequestProperty("Authorization", "Bearer ${accessToken}")
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.connect()
                    val out = connection.outputStream
                    out.write(jsonBody.toByteArray(Charsets.UTF_8))
                    out.flush()
                    out.close()
                    when (toResponseKind(connection.responseCode)) {
                        is HttpResponseKind.OkResponse -> {
                            val json = readJson(connection.inputStream)
                            if (json != null) {
                                // Only result '1000' yields the web_applist and public_key URLs,
                                // and parseResult maps any other code. A missing key throws into
                                // the catch below and ends as Failed.
                                if (json.getString("result") == "1000") {
                                    val urlA = json.getJSONObject("urls")
                                    val webUrl = urlA.getString("web_applist")
                                    val publicKey = urlA.getString("public_key")
                                    coroutineScope.coroutineContext.ensureActive()
                                    return AoaResult.Success(webUrl, publicKey)
                                } else {
                                    val parsed = parseResult(json)
                                    return parsed
                                }
                            }
                            return AoaResult.OtherError
                        }

                        is HttpResponseKind.ServiceUnavailable -> return AoaResult.Unavailable
                        is HttpResponseKind.RetryResponse -> {
                            attempt++
                            connection.disconnect()
                            if (attempt > 3) {
                                return AoaResult.Failed(includeDetails = includeDetails)
                            } else {
                                awaitRetryDelay(attempt)
                            }
                        }
                        is HttpResponseKind.OtherResponse -> {
                            return AoaResult.Failed(includeDetails = includeDetails)
                        }
                    }
                } catch (io: Exception) {
                    // Cancellation, including from ensureActive, is rethrown so the coroutine
                    // stops instead of reporting Failed. Any other error, such as a timeout after
                    // 15 seconds, ends the loop as Failed.
                    if (io is CancellationException) throw io
                    return AoaResult.Failed(includeDetails = includeDetails)
                } finally {
                    connection.disconnect()
                }
            }
            AoaResult.OtherError
        }
}
