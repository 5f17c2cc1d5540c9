package app.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * ルール取得用の Retrofit を WebAccessibilityConfig のベースURLと httpClient から生成する
 */
internal class ApiFactory : () -> Retrofit {
    override fun invoke(): Retrofit =
        Retrofit.Builder()
            .baseUrl(WebAccessibilityConfig.baseUrl)
            .client(WebAccessibilityConfig.httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}

/**
 * factory の Retrofit から API を生成する
 */
internal object ApiProvider {
    fun <T> getApi(factory: () -> Retrofit, api: Class<T>): T = factory().create(api)
}
