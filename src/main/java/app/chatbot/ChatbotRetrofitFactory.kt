package app.chatbot

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * チャットボットデータのJSON設定: ChatbotData のプロパティ名がそのままキーになる
 */
internal object ChatbotJsonConfig {
    fun createChatbotJsonConfig(): Gson = Gson()
}

/**
 * チャットボットデータ取得用の Retrofit を生成する
 */
internal object ChatbotRetrofitFactory {
    fun create(baseUrl: String, httpClient: OkHttpClient, json: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(json))
            .build()
}
