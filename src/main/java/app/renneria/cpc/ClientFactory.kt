/*
 * Tag 0 builds an OkHttp client with a new logging interceptor, 15 s connect and read timeouts and
 * RetryInterceptor. Any other tag builds AgreementSettings from the application context.
 */
package app.renneria.cpc

import app.printer.notify.ServerUrls
import okhttp3.logging.HttpLoggingInterceptor
import app.prefs.AgreementSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class ClientFactory(val dispatchTag: Int) : () -> Any {
    override fun invoke(): Any =
        when (dispatchTag) {
            0 -> {
                HttpLoggingInterceptor().apply {
                    level = ServerUrls.httpLogLevel
                }.let { protocolType ->
                    OkHttpClient.Builder().apply {
                        // Added before RetryInterceptor, so logging sits outside it in the chain.
                        addInterceptor(protocolType)
                        connectTimeout(15000, TimeUnit.MILLISECONDS)
                        readTimeout(15000, TimeUnit.MILLISECONDS)
                        addInterceptor(RetryInterceptor())
                    }.build()
                }
            }
            else -> {
                AgreementSettings(MyApplication.getAppContext())
            }
        }
}
