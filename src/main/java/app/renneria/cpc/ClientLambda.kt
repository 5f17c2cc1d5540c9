/*
 * dispatchTag picks one of three jobs. Tag 0 builds the client used by createContentsDownloadApi,
 * tag 1 runs a callback payload and returns Unit, and any other tag returns the payload array as a
 * list. A payload of the wrong type for the tag fails its cast.
 */
package app.renneria.cpc

import app.printer.notify.ServerUrls
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class ClientLambda(val payload: Any, val dispatchTag: Int) : () -> Any {
    override fun invoke(): Any =
        when (dispatchTag) {
            0 -> {
                val context = payload as CoroutineContext
                
                // The interceptor is shared, so setting level here also changes it for clients
                // built earlier.
                val retrofitDelegate = ApiServiceFactory.retrofitLazy
                (retrofitDelegate.value as HttpLoggingInterceptor).level = ServerUrls.httpLogLevel
                
                OkHttpClient.Builder().apply {
                    addInterceptor(retrofitDelegate.value as HttpLoggingInterceptor)
                    connectTimeout(1500, TimeUnit.MILLISECONDS)
                    readTimeout(3000, TimeUnit.MILLISECONDS)
                    addInterceptor(ApiServiceFactory.BackoffRetryInterceptor(context))
                }.build()
            }
            
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val callback = payload as () -> Any?
                callback()
                Unit
            }
            
            else -> {
                @Suppress("UNCHECKED_CAST")
                val vararg = payload as Array<Any>
                // asList wraps the array without copying it.
                vararg.asList()
            }
        }
}
