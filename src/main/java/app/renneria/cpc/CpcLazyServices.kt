/*
 * Holds lazily built CPC Retrofit instances, API services and OkHttp clients; each provider runs
 * once, on the first read of its value.
 */
package app.renneria.cpc

object CpcLazyServices {

    val cpcApiService = lazy(CpcApiProvider(0))

    val cpcApiServiceFallback = lazy(CpcApiFactory(0))

    val cpcRetryRetrofit = lazy(PrinterClientProvider())

    val cpcRetrofit = lazy(ClientBuilderProvider(0))


    val cpcRetryOkHttpClient = lazy(TimeoutClientProvider())

    val cpcShortTimeoutOkHttpClient = lazy(androidx.sqlite.db.framework.HttpClientInitializer(1))

}
