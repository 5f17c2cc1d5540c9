/*
 * Fetches a URL from the server's getaoaurl endpoint over HTTPS with a digest Authorization
 * header, and on success hands that URL, together with the printer's MAC address, to the client's
 * storage. Each attempt opens a new connection, maps the HTTP status through the AoaAuthClient
 * into a response kind, and turns that kind into an AoaResult. Retryable kinds wait through
 * awaitRetryDelay and loop. Scope cancellation is rethrown, and every other exception becomes
 * Failed.
 */
package app.webarchive

import app.aoa.AoaResult
import app.webarchive.AoaAuthClient.HttpResponseKind
import java.net.URL
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class AoaUrlFetcher(
    private val service: AoaAuthClient,
    private val credential: String
) {

    suspend fun run(scope: CoroutineScope): AoaResult {

        val endpoint = "/api/aoa/v1/getaoaurl"

        val url = URL(ServerConfig.BASE_URL + endpoint)
        var attempt = 0

        // Retryable responses are requested again, up to three retries
        read_response@ while (true) {
            if (attempt > 3) return AoaResult.OtherError

            // A new connection is opened on each pass because the one from the previous attempt
            // has already been disconnected.
            val connection = url.openConnection() as HttpsURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.requestMethod = "GET"

            try {
                // Throws CancellationException before any network work if the scope was cancelled;
                // the catch below rethrows it.
                scope.ensureActive()

                // The method is read back from the connection so the digest is computed for the
                // same method that is sent.
                val method = connection.requestMethod
                connection.setRequestProperty(
                    "Authorization",
                    service.buildDigestAuth(method, credential, endpoint)
                )

                connection.connect()

                when (service.toResponseKind(connection.responseCode)) {
                    is HttpResponseKind.OkResponse -> {
                        val responseJson =
                            service.readJson(connection.inputStream)
                                ?: return AoaResult.OtherError

                        // getString throws if the key is missing. The generic catch below turns
                        // that into Failed.
                        val resultCode = responseJson.getString("result")
                        // Only result "1000" takes the success path; every other code is
                        // interpreted by parseResult.
                        if (resultCode == "1000") {
                            val aoaUrl = responseJson.getString("url")

                            service.storage.saveString(aoaUrl, service.printer.getMacAddress())

                            // The fetched URL goes to storage rather than into the result, so
                            // Success carries empty strings.
                            return AoaResult.Success("", "")
                        }
                        return service.parseResult(responseJson)
                    }

                    is HttpResponseKind.OtherResponse -> return AoaResult.Failed(service.includeDetails)

                    is HttpResponseKind.RetryResponse -> {
                        // Trace: the first retry response sets attempt to 1, then waits and loops.
                        // The fourth sets it to 4 and returns Failed, so there are at most four
                        // requests.
                        attempt++
                        connection.disconnect()
                        if (attempt > 3) return AoaResult.Failed(service.includeDetails)

                        service.awaitRetryDelay(attempt)
                        continue@read_response
                    }

                    is HttpResponseKind.ServiceUnavailable -> return AoaResult.Unavailable
                }
            } catch (e: CancellationException) {
                // Without this clause the generic catch below would swallow cancellation and
                // report Failed.
                throw e
            } catch (e: Exception) {
                return AoaResult.Failed(service.includeDetails)
            } finally {
                // Also runs on the continue path, so each attempt's connection is released before
                // the next one is opened.
                connection.disconnect()
            }
        }
    }
}
