package app.config

import okhttp3.logging.HttpLoggingInterceptor

/**
 * 通信設定
 */
object AppConfig {
    /**
     * HTTP 通信ログのレベル
     */
    val httpLogLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE
}
