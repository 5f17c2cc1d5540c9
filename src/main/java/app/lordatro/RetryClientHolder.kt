/*
 * Keeps a shared OkHttpClient in lazyRetryClient that has request logging and
 * RetryOn5xxInterceptor and sets no timeouts or TLS options of its own. The logger is added first,
 * so it sees one call, and the retries happen beneath it with short fixed pauses after server
 * errors or network failures.
 */
package app.lordatro

import app.printer.notify.ServerUrls
import app.serialization2.SerializationHelper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException

object RetryClientHolder {
    val lazyRetryClient = SerializationHelper.createSynchronizedLazy {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = ServerUrls.httpLogLevel

        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(RetryOn5xxInterceptor())
            .build()
    }

    /**
     * リトライ処理 ネットワークIOエラーは300ms、5xxエラーは300ms待って再試行
     */
    class RetryOn5xxInterceptor() : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val retryDelayMillis = 300L
            // At most three retries: the last 5xx is returned and the last IOException thrown.
            val maxRetries = 3
            // One counter covers both 5xx answers and IOExceptions; for example, IO, 502, IO, 502
            // returns the last 502, because retries is 3 at that check.
            var retries = 0
            while (true) {
                try {
                    val request = chain.request()
                    val response = chain.proceed(request)
                    val code = response.code
                    if (code in 200..299) {
                        return response
                    }
                    if (code !in 500..599) {
                        // サーバーエラー以外はそのまま返す
                        return response
                    }
                    // 500系エラー
                    if (retries++ >= maxRetries) {
                        return response
                    }
                    // The failed response is closed before the retry so its connection is
                    // released.
                    response.close()
                    Thread.sleep(retryDelayMillis)
                } catch (e: IOException) {
                    // A cancelled call is never retried, and the original exception is replaced by
                    // one reading "Call Canceled".
                    if (chain.call().isCanceled()) {
                        throw IOException("Call Canceled")
                    }
                    if (retries++ >= maxRetries) {
                        throw e
                    }
                    Thread.sleep(retryDelayMillis)
                }
            }
        }
    }
}
