package app.renneria.cpc

object ServiceProviders {
    /**
     * Each factory runs once, on the first read of value.
     */
    val sqliteOpenHelperFactory = lazy(androidx.sqlite.db.framework.RenneRiaApiServiceInitializer(1))
    val httpClient = lazy(DefaultClientProvider()::invoke)
    val apiServiceFactory = lazy(RetryClientProvider(0))
}
