/*
 * Builds Retrofit services. One is a credential service, and two are JWT services whose base URL
 * is chosen from pdr. The last is an icon service with a fixed base URL. Both JWT services start
 * from a CvClientProvider client for the scope and add one retry interceptor on top. The pdr-based
 * services parse JSON with Gson.
 */
package app.lordatro

import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvAuthDefaultCredentialApiService
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvJwtApiService
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ServiceFactory {
    fun createCredentialService(pdr: String): CvAuthDefaultCredentialApiService {
        return buildRetrofit(CvClientProvider.sharedLazy.value, pdr).create(CvAuthDefaultCredentialApiService::class.java)
    }

    fun createIconService(): IconService {
        val builder = Retrofit.Builder()
        // IconService.fetchFile passes an absolute @Url, which Retrofit uses in place of this base
        // URL.
        builder.baseUrl("https://tr1cvp-an1.test.print-cloud.example/catalog/tools/webInfoPrint/icon.png/")
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = ServerUrls.httpLogLevel
        val builder1 = OkHttpClient.Builder()
        builder1.addInterceptor(loggingInterceptor)
        val timeUnit = TimeUnit.SECONDS
        builder1.connectTimeout(15L, timeUnit)
        builder1.readTimeout(15L, timeUnit)
        // Added after loggingInterceptor, so loggingInterceptor runs once per call while only later
        // interceptors and the network see each retry.
        builder1.addInterceptor(RetryInterceptor())
        builder.client(builder1.build())
        return builder.build().create(IconService::class.java)
    }

    fun createJwtService(pdr: String, scope: String): CvJwtApiService {
        // newBuilder copies the provider's client, so RetryInterceptor is added only to this copy,
        // and the provider's client is left unchanged.
        return buildRetrofit(CvClientProvider.createClient(scope).newBuilder().addInterceptor(RetryInterceptor()).build(), pdr).create(CvJwtApiService::class.java)
    }

    fun createDefaultJwtService(pdr: String?, scope: String): CvJwtApiService {
        // pdr!! throws NullPointerException when pdr is null, before any client call is made.
        return buildRetrofit(CvClientProvider.createClient(scope).newBuilder().addInterceptor(CvClientProvider.ServerErrorRetryInterceptor()).build(), pdr!!).create(CvJwtApiService::class.java)
    }

    fun buildRetrofit(client: OkHttpClient, pdr: String): Retrofit {
        val builder = Retrofit.Builder()
        // Any pdr other than "1" or "3" falls to the else host, so an unknown value never fails
        // here.
        builder.baseUrl(when (pdr) {
            "1" -> "https://cvp-an1.srv.print-cloud.example/"
            "3" -> "https://cvp-uw2.srv.print-cloud.example/"
            else -> "https://cvp-ec1.srv.print-cloud.example/"
        })
        builder.client(client)
        builder.addConverterFactory(GsonConverterFactory.create())
        return builder.build()
    }
}
