/*
 * Retries a request up to three more times, one second apart, while the server answers 5xx. Any
 * other code returns at once, and an IOException closes the last response and is rethrown without
 * retry.
 */
package app.renneria.cpc

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class ServerErrorRetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        var response: Response? = null
        try {
            var maxRetryCount = 3
            repeat(maxRetryCount + 1) { retryCount ->
                response = chain.proceed(request)

                if (response?.code in 500..599) {
                    if (retryCount >= maxRetryCount) return response!!
                } else {
                    return response!!
                }

                response?.close()

                // This pause blocks the calling thread; a final 5xx has already returned above.
                Thread.sleep(1000)
            }
        } catch (e: IOException) {
            response?.close()
            throw e
        }

        return response!!
    }
}
