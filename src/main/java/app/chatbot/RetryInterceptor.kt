/*
 * An OkHttp interceptor that sends a request up to four times while the status is 429 or 500,
 * waiting one second between tries. It returns the first other response, or the last retryable
 * one.
 */
package app.chatbot

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class RetryInterceptor : Interceptor {

    companion object {
        private const val MAX_RETRY_COUNT_KEY = 4

        private const val INTERVAL_TIME_KEY = 1000L

        val MAX_RETRY_COUNT: Int = MAX_RETRY_COUNT_KEY

        val INTERVAL_TIME: Long = INTERVAL_TIME_KEY

        val RETRYABLE_CODES: Set<Int> = setOf(429, 500)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val fVar = chain
        val request = fVar.request()
        val call = fVar.call()
        var lastResponse: Response? = null

        for (attempt in 1..MAX_RETRY_COUNT) {
            // 1. 実行前にキャンセルチェック
            if (call.isCanceled()) {
                lastResponse?.close()
                throw IOException("Canceled")
            }

            try {
                // 2. 直前の失敗レスポンスを閉じてから次の試行へ
                lastResponse?.close()
                lastResponse = chain.proceed(request)

                // 3. リトライ不要なコードなら即座に返却
                if (lastResponse.code !in RETRYABLE_CODES) {
                    return lastResponse
                }

                // 4. 最終試行ならクリーンアップせず返却
                if (attempt >= MAX_RETRY_COUNT) return lastResponse

                // 5. スリープ（スレッドベース）
                // 合計待機時間を50ms刻みで待機する
                var remaining = INTERVAL_TIME
                // The wait is split into sleeps of at most 50 ms, so a cancelled call is noticed
                // within about 50 ms. For example, 1000 ms becomes twenty sleeps.
                while (remaining > 0) {
                    if (call.isCanceled()) throw IOException("Canceled")
                    val sleepMs = minOf(50L, remaining)
                    Thread.sleep(sleepMs)
                    remaining -= sleepMs
                }
            } catch (e: IOException) {
                // On a failed proceed or a cancel during the wait, any open response is closed
                // before the exception is rethrown.
                lastResponse?.close()
                throw e
            }
        }

        // ループを抜けた場合
        return lastResponse ?: throw IOException("Unknown network error")
    }
}
