/*
 * Retries a request when the call throws IOException or returns a status from 500 to 599, sleeping
 * on the calling thread between tries. That makes four tries at most, with i running from 0 to 3.
 * Other statuses return at once. On the last try the response is returned as it is, or the
 * IOException is thrown.
 */
package app.lordatro

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class RetryInterceptor : Interceptor {
    private val maxRetries = 3
    private val retryStatusRange = IntRange(500, 599)

    override fun intercept(chain: Interceptor.Chain): Response {
        var exception: IOException? = null
        val request = chain.request()
        var i = 0
        while (true) {
            if (i <= maxRetries) {
                try {
                    val response = chain.proceed(request)
                    if (response.isSuccessful || response.code !in retryStatusRange || i == maxRetries) {
                        return response
                    }
                    // Closed before the retry so that the discarded response releases its
                    // connection.
                    response.close()
                } catch (e: IOException) {
                    exception = e
                    if (i == maxRetries) {
                        throw exception
                    }
                }
                // Exponential backoff: 1 s, 3 s, 9 s
                val pow = Math.pow(3.0, i.toDouble()).toLong() * 1000
                try {
                    Thread.sleep(pow)
                    i++
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag, then reports the interruption as an
                    // IOException, the type intercept may throw.
                    Thread.currentThread().interrupt()
                    throw IOException("Retry interrupted", e)
                }
            } else {
                throw exception ?: IOException("Unknown network error")
            }
        }
    }
}
