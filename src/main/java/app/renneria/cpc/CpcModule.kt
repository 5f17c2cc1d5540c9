package app.renneria.cpc

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.AccessTokenAuthenticator
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaApiService
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Calls made with the stored access token: a 401 refreshes the token through AccessTokenAuthenticator.
 */
object CpcModule {

    /** OkHttp client that ProxyClientProvider's Retrofit uses. */
    @JvmField
    val httpClient: Lazy<Any> = lazy {
        OkHttpClient.Builder()
            .authenticator(AccessTokenAuthenticator(RenneRiaTokenManager(MyApplication.getAppContext())))
            .build()
    }

    /** RenneRiaApiService on ProxyClientProvider's Retrofit. */
    val renneRiaApiService: Lazy<RenneRiaApiService> = lazy {
        (ProxyClientProvider().invoke() as Retrofit).create(RenneRiaApiService::class.java)
    }
}
