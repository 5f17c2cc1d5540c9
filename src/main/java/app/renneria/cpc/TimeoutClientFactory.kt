/*
 * Tag 0 builds the client for createUrlFetcher, sharing the logging interceptor from
 * ApiServiceFactory.retrofitLazy and retrying 5xx responses with ImmediateRetryInterceptor bound
 * to the payload context.
 */
package app.renneria.cpc

import app.printer.notify.ServerUrls
import okhttp3.logging.HttpLoggingInterceptor
import app.viewmodel2.CpcNavigationViewModel
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/**
 * Tag 0 builds a client bound to the CoroutineContext payload; any other tag calls onAskMeLaterClick on a
 * CpcNavigationViewModel payload.
 */
class TimeoutClientFactory(val payload: Any, val dispatchTag: Int) : () -> Any {
    override fun invoke(): Any =
        when (dispatchTag) {
            0 -> {
                val context = payload as CoroutineContext
                
                // The level is set again on each build, which affects every client sharing this
                // interceptor.
                val retrofitDelegate = ApiServiceFactory.retrofitLazy
                (retrofitDelegate.value as HttpLoggingInterceptor).level = ServerUrls.httpLogLevel
                
                OkHttpClient.Builder().apply {
                    addInterceptor(retrofitDelegate.value as HttpLoggingInterceptor)
                    // Only the connect timeout is set; read and write timeouts keep OkHttp's 10 s
                    // defaults.
                    connectTimeout(10000, TimeUnit.MILLISECONDS)
                    addInterceptor(ApiServiceFactory.ImmediateRetryInterceptor(context))
                }.build()
            }
            
            else -> {
                val viewModel = payload as CpcNavigationViewModel
                // Unit is returned, so the caller gets no result from onAskMeLaterClick.
                viewModel.onAskMeLaterClick()
                Unit
            }
        }
}
