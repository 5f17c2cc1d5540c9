package app.renneria.cpc

/**
 * Holds three lazy values, and each one is built on its first read and then reused.
 */
object ServiceProviders {
    val renneRiaApiService = lazy(androidx.sqlite.db.framework.RenneRiaApiServiceInitializer(1))
    val retrofit = lazy(DefaultClientProvider()::invoke)
    val okHttpClient = lazy(RetryClientProvider(0))
}
