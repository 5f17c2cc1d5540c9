package app.renneria.cpc

import app.chatbot.ChatbotUiStatusPreference
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CelEligibilityCheckApiService
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * index selects what invoke builds: 0 the eligibility-check API, anything else a chatbot UI
 * preference.
 */
class ServiceFactory(private val index: Int) : () -> Any? {

    private fun create0(): Any? {
        val retrofitBuilder = Retrofit.Builder().apply {

            baseUrl(CpcConfig.apiBaseUrl)
            addConverterFactory(GsonConverterFactory.create())
            // Reading cpcOkHttpClient.value forces that client to be built first; the cast throws
            // if it is not an OkHttpClient.
            client(ServiceLocator.cpcOkHttpClient.value as OkHttpClient)
        }.build()
        return (retrofitBuilder.create(CelEligibilityCheckApiService::class.java))
    }
    private fun create2(): Any = ChatbotUiStatusPreference(MyApplication.getAppContext(), "isChatbotUiAllShown")

    override fun invoke(): Any? = when (index) {
    0 -> create0()
    else -> create2()
}

}
