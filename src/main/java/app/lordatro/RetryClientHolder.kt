package app.lordatro

import app.printer.notify.ServerUrls
import app.serialization2.SerializationHelper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException

object RetryClientHolder {
    /**
     * No timeouts are set, so OkHttp defaults apply to each attempt.
     */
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
            // There is no retry cap. The loop ends only on a non-5xx response or, after an
            // IOException, on a cancelled call.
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
                    response.close()
                    Thread.sleep(retryDelayMillis)
                } catch (e: IOException) {
                    if (chain.call().isCanceled()) {
                        // The original IOException is not attached to this one.
                        throw IOException("Call Canceled")
                    }
                    // An interrupt during sleep throws InterruptedException, which is not caught
                    // here and leaves the loop.
                    Thread.sleep(retryDelayMillis)
                }
            }
        }
    }
}
