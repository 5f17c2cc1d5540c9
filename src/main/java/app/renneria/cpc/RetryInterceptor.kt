/*
 * Resends the request when the response is 5xx, 412 or 429, or when proceeding throws an
 * IOException, making four attempts at most. A retryable response is closed, and the thread sleeps
 * for one second before the next attempt. A thrown IOException is retried at once, with no sleep.
 */
package app.renneria.cpc

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * třída, která po x krocích pokusy odesílat request opakovat
 */
class RetryInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var tryCount = 0
        var lastResponse: Response? = null
        var lastException: IOException? = null
        while (true) {
            try {
                val request = chain.request()
                lastResponse = chain.proceed(request)
                val code = lastResponse.code
                // For example, 503 answers with tryCount 0 to 2 are retried, but a 503 at tryCount
                // 3 is returned as is. Any other non-2xx code, such as 404, returns immediately.
                val retryResult: RetryResult = when (code) {
                    in 200..299 -> RetryResult.Success
                    in 500..599, 503, 412, 429 -> RetryResult.SuccessNeedRetry
                    else -> RetryResult.Failure
                }
                when (retryResult) {
                    is RetryResult.Success -> return lastResponse
                    is RetryResult.SuccessNeedRetry -> if (tryCount >= maxTry) {
                        return lastResponse
                    }
                    is RetryResult.Failure -> return lastResponse
                }
                // Sleep před dalším pokusem
                lastResponse.close()
                Thread.sleep(1000)
            } catch (ex: IOException) {
                lastException = ex
            }
            // Only an exception at tryCount 3 reaches this break, because a retryable response at
            // that count has already returned.
            if (tryCount == maxTry) {
                break
            }
            tryCount++
        }
        lastResponse?.close()
        // This is reached only when the last attempt threw, and its exception is attached as the cause.
        throw IOException(lastException?.message, lastException)
    }

    sealed class RetryResult {
        data object Failure : RetryResult()
        data object Success : RetryResult()
        data object SuccessNeedRetry : RetryResult()
    }

    companion object {
        private const val maxTry = 3
    }
}
