package app.renneria.cpc

object CpcLazyServices {

    /**
     * cpcApiService and cpcApiServiceFallback build the same interface from different Retrofit
     * instances.
     */
    val cpcApiService = lazy(CpcApiProvider(0))

    val cpcApiServiceFallback = lazy(CpcApiFactory(0))

    val cpcRetrofitBuilder = lazy(PrinterClientProvider())

    val cpcRetrofit = lazy(ClientBuilderProvider(0))


    val cpcDefaults = lazy(TimeoutClientProvider())

    val cpcAccountStore = lazy(androidx.sqlite.db.framework.HttpClientInitializer(1))

}
