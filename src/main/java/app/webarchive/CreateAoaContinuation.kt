/*
 * Registers the printer with the AOA API. It looks up the stored API host and bearer token, POSTs
 * the connect id as JSON, and retries server errors with growing delays. A 200 body whose result
 * is "1000" stores the returned id and password under the printer's MAC address. Other 200 bodies
 * go through parseResult. Other statuses and exceptions end in Unavailable or Failed, and
 * cancellation is passed through.
 */
package app.webarchive

import app.aoa.AoaResult
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun AoaAuthClient.createAoa(connectId: String): AoaResult {
    var conn: HttpsURLConnection?
    val connectId2 = printer.macAddress
    // The API host is stored under the printer's MAC address, the token under the host.
    val apiUrl = storage.preferences.getString(connectId2, null)
    val apiToken = if (apiUrl != null) storage.preferences.getString(apiUrl, null) else null
    // With no host stored, the string starts with "null" and has no valid protocol, so URL throws
    // and Failed is returned before any request is sent.
    val url = try { URL("$apiUrl/api/aoa/v1/createaoa") } catch (_: Exception) { return AoaResult.Failed(includeDetails) }

    val body = JSONObject().put("connect_id", connectId).toString()

    var attempt = 0
    // Sends at most four requests. attempt counts retry responses, and the fourth one returns
    // Failed from inside the loop.
    while (attempt <= 3) {
        // A fresh connection is opened on each pass, since a used HttpURLConnection cannot send a
        // second request.
        conn = url.openConnection() as HttpsURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        conn.requestMethod = "POST"
        try {
            // Checks for cancellation before each request; the CancellationException is rethrown
            // below instead of becoming Failed.
            currentCoroutineContext().ensureActive()
            val bytes = body.toByteArray(Charsets.UTF_8)
            // Must be set before connect(). It streams the body with a known length instead of
            // buffering it.
            conn.setFixedLengthStreamingMode(bytes.size)
            conn.setRequestProperty("Authorization", "Bearer $apiToken")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.connect()

            val os = conn.outputStream
            os.write(bytes)
            os.flush()
            os.close()

            when (toResponseKind(conn.responseCode)) {
                is AoaAuthClient.HttpResponseKind.ServiceUnavailable -> return AoaResult.Unavailable

                is AoaAuthClient.HttpResponseKind.OtherResponse -> return AoaResult.Failed(includeDetails)

                is AoaAuthClient.HttpResponseKind.OkResponse -> {
                    // An unreadable body gives OtherError. Malformed JSON or a missing field
                    // throws, and the catch below turns that into Failed.
                    val json = readJson(conn.inputStream) ?: return AoaResult.OtherError
                    if (json.getString("result") == "1000") {
                        storage.saveCredentials(printer.macAddress, json.getString("id"), json.getString("password"))
                        return AoaResult.Success("", "")
                    } else {
                        return parseResult(json)
                    }
                }

                is AoaAuthClient.HttpResponseKind.RetryResponse -> {
                    // Attempts 1, 2 and 3 wait 1 s, 3 s and 9 s before the next request; reaching
                    // 4 returns Failed.
                    attempt++
                    conn.disconnect()
                    if (attempt <= 3) {
                        awaitRetryDelay(attempt)
                    } else {
                        return AoaResult.Failed(includeDetails)
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return AoaResult.Failed(includeDetails)
        } finally {
            // Runs after every pass, including retries, so no connection stays open between
            // attempts.
            conn.disconnect()
        }
    }
    return AoaResult.OtherError
}
