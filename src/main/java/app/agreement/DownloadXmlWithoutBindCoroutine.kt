/*
 * Fetches the privacy policy version XML over HTTP on the IO dispatcher, opening a fresh
 * connection for each attempt and disconnecting it when that attempt ends. The extension function
 * returns a DownloadResult, and the await wrapper converts it into the repository's XmlResult,
 * carrying the same text or exception. Coroutine cancellation is rethrown rather than turned into
 * an error result.
 */
package app.agreement

import app.agreement.PrivacyPolicyDownloadHelper.DownloadResult.Success
import app.agreement.PrivacyPolicyDownloadHelper.DownloadResult.XmlResultError
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

// Tries up to three times, pausing briefly after each non-OK response.
suspend fun PrivacyPolicyDownloadHelper.downloadXmlWithoutBind(): PrivacyPolicyDownloadHelper.DownloadResult =
    withContext(Dispatchers.IO) {
        val maxRetryCount = 3
        val readTimeoutMs = 1_500
        // Initial value only; every attempt's outcome, including a thrown exception, overwrites it.
        var xmlResult: PrivacyPolicyDownloadHelper.DownloadResult =
            XmlResultError(Exception("Other error"))
        // Each attempt ends in one of three ways: a 200 response ends the loop with Success; a
        // non-OK code on attempt 3 ends it with "Retry limit exceeded"; an exception is stored and
        // the next attempt starts at once. For example, 503, 503, then 200 yields Success after
        // two 200 ms pauses.
        for (i in 1..maxRetryCount) {
            val urlParam = URL(PrivacyPolicyConstants.VERSION_URL)
            val connection = urlParam.openConnection() as HttpURLConnection
            connection.connectTimeout = readTimeoutMs
            connection.readTimeout = readTimeoutMs
            try {
                ensureActive()
                connection.connect()
                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val reader = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val xmlString = reader.use { it.readText() }
                    xmlResult = Success(xmlString)
                    break
                }
                if (i == maxRetryCount) {
                    xmlResult = XmlResultError(Exception("Retry limit exceeded"))
                    break
                }
                delay(200)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation raised by ensureActive or delay propagates instead
                // of being stored as an error result.
                throw e
            } catch (e: Exception) {
                xmlResult = XmlResultError(e)
            } finally {
                connection.disconnect()
            }
        }
        xmlResult
    }

/** The download above, with its result in PrivacyPolicyRepository's form. */
class DownloadXmlWithoutBindCoroutine {
    suspend fun await(): PrivacyPolicyRepository.XmlResult =
        when (val result = PrivacyPolicyDownloadHelper().downloadXmlWithoutBind()) {
            is Success -> PrivacyPolicyRepository.XmlResult.Success(result.xmlString)
            is XmlResultError -> PrivacyPolicyRepository.XmlResult.Error(result.exception)
        }
}
