package app.renneria.cpc

/**
 * Each value is built on first read and kept; Kotlin's default lazy is synchronized, so concurrent
 * first reads build one instance.
 */
object RenneRiaServiceLocator {

    /** retrofitLazy から生成する RenneRiaApiService */
    val renneRiaApiLazy = lazy(RenneRiaApiServiceProvider2())

    /** authRetrofitLazy から生成する RenneRiaApiService */
    val cpcApiLazy = lazy(ApiServiceLambda(0))

    /**
     * okHttpClientLazy のクライアントを使う Retrofit インスタンス
     */
    val retrofitLazy = lazy(LazyFactory(0))

    val authRetrofitLazy = lazy(LoggingClientProvider())

    /** ログ出力と再試行付きの OkHttp クライアント */
    val okHttpClientLazy = lazy(ClientFactory(0))

    val shortTimeoutOkHttpClientLazy = lazy(ShortTimeoutClientProvider())
}
