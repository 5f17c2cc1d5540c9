/*
 * Builds Retrofit services whose OkHttp clients check a coroutine's cancellation and retry 5xx
 * responses. Each create method wraps a new client lazy and a Retrofit lazy around it, then reads
 * the value at once, so every call builds a new client. Only the logging interceptor held in
 * retrofitLazy is shared between clients. Both nested interceptors check the given
 * CoroutineContext before each attempt and turn cancellation into IOException.
 */
package app.renneria.cpc

import kotlinx.coroutines.ensureActive
import retrofit2.Retrofit
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

object ApiServiceFactory {

    /**
     * 各 OkHttpClient で共有する HttpLoggingInterceptor を遅延生成する。
     */
    val retrofitLazy: Lazy<Any> = lazy(HttpRequestProvider())

    /**
     * ContentsDownloadApi を生成する。
     *
     * - CoroutineContext がキャンセルされると通信を中断する
     */
    fun createContentsDownloadApi(context: CoroutineContext): ContentsDownloadApi {
        // ClientLambda tag 0 gives this client a 1500 ms connect timeout, a 3000 ms read timeout
        // and a BackoffRetryInterceptor bound to context.
        val httpClientLazy = lazy(ClientLambda(context, 0))

        val retrofitLazy = lazy(ServiceValueProvider(httpClientLazy, 0))

        // Reading value forces both lazies right here; the cast throws ClassCastException if the
        // provider yields anything but a Retrofit.
        return (retrofitLazy.value as Retrofit).create(ContentsDownloadApi::class.java)
    }

    fun createUrlFetcher(context: CoroutineContext): UrlFetcher {
        val httpClientLazy = lazy(TimeoutClientFactory(context, 0))

        val retrofitLazy = lazy(CachedValueProvider(httpClientLazy))

        return (retrofitLazy.value as Retrofit).create(UrlFetcher::class.java)
    }

    /**
     * 5xx の場合に待たずに最大 6 回再試行する。
     */
    class ImmediateRetryInterceptor(
        val coroutineContext: CoroutineContext
    ) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // Seven attempts in all: retryCount runs from 0 to 6, and only attempts 0 to 5 can be
            // followed by another one.
            var maxRetryCount = 6

            lateinit var response: Response

            repeat(maxRetryCount + 1) { retryCount ->
                try {
                    coroutineContext.ensureActive()

                    val request = chain.request()
                    response = chain.proceed(request)

                    if (response.code in 500..599) {
                        // On the last attempt the 5xx response skips close and is returned open
                        // after the loop; earlier 5xx responses are closed before retrying.
                        if (retryCount >= maxRetryCount) return@repeat
                    } else if (response.code !in 200..299) {
                        return response
                    } else {
                        return response
                    }
                    response.close()
                } catch (e: IOException) {
                    // An I/O failure on attempts 0 to 5 is swallowed and retried; on attempt 6 a
                    // new IOException is thrown.
                    if (retryCount == maxRetryCount) throw IOException()
                } catch (e: CancellationException) {
                    throw IOException()
                }
            }
            return response
        }
    }

    /**
     * Works like ImmediateRetryInterceptor, but the pauses block the calling thread, and
     * cancellation is checked only after each pause.
     */
    class BackoffRetryInterceptor(
        val coroutineContext: CoroutineContext
    ) : Interceptor {
        /**
         * 5xx の場合に 1, 2, 4 秒待って最大 3 回再試行する。
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            var maxRetryCount = 3
            lateinit var response: Response

            // Four attempts, starting about 0 s, 1 s, 3 s and 7 s after the first, not counting
            // request time.
            repeat(maxRetryCount + 1) { retryCount ->
                if (retryCount == 1){
                    Thread.sleep(1000)
                } else if (retryCount == 2) {
                    Thread.sleep(2000)
                } else if (retryCount == 3) {
                    Thread.sleep(4000)
                }

                try {
                    coroutineContext.ensureActive()

                    val request = chain.request()
                    response = chain.proceed(request)

                    // 200 and every other non-5xx code return at once; only 5xx leads to another
                    // attempt.
                    if (response.code == 200) {
                        return response
                    } else if (response.code in 500..599) {
                        if (retryCount >= maxRetryCount) return@repeat
                    } else {
                        return response
                    }
                    response.close()
                } catch (e: IOException) {
                    if (retryCount == maxRetryCount) throw IOException()
                } catch (e: CancellationException) {
                    throw IOException()
                }
            }
            return response
        }
    }

}
