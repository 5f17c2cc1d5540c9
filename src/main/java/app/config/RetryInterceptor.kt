/*
 * Retries an OkHttp call on server errors and I/O failures, making at most three tries in total.
 * Before each retry it blocks the calling thread, waiting 1 s before the second try and 2 s before
 * the third. A 5xx response on the last try is returned to the caller as is. An IOException on the
 * last try ends in a new IOException.
 */
package app.config

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val maxRetries = 2
        val baseDelay = 1000L

        var attempt = 0
        while (true) {
            if (attempt > 0) {
                // attempt here is only ever 1 or 2. For example, 5xx, 5xx, 5xx means try, wait
                // 1000 ms, try, wait 2000 ms, try, and then the third response is returned.
                val delay: Long = when (attempt) {
                    1 -> baseDelay
                    2 -> baseDelay * 2
                    else -> baseDelay * (attempt - 1) * (attempt - 1)
                }
                Thread.sleep(delay)
            }

            try {
                val request = chain.request()
                val response = chain.proceed(request)

                if (response.code in 500..599) {
                    if (attempt < maxRetries) {
                        // Closes the discarded error response before proceeding again, so its body
                        // and connection are released.
                        response.close()
                        attempt++
                        continue
                    }
                }

                return response
            } catch (e: IOException) {
                // After the third failed try, attempt becomes 3 and the loop ends with an
                // exception.
                attempt++
                if (attempt > maxRetries) {
                    throw IOException()
                }
            }
        }
    }
}
