/*
 * Lazy holders; reading cpcRetrofitService also forces cpcOkHttpClient to be built first.
 */
package app.renneria.cpc

object ServiceLocator {
    val cpcRetrofitService = lazy(ServiceFactory(0))
    val celEligibilityApiService = lazy(CelEligibilityServiceProvider(0))

    val cpcOkHttpClient = lazy(PrinterApiClientProvider(0))

}
