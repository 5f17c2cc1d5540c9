/*
 * Tag 0 builds the Retrofit for RenneRiaServiceLocator.retrofitLazy using AuthConstants.baseUrl,
 * Gson conversion and the okHttpClientLazy client. Other tags build a PreferencesFunctionsSaver
 * over the "CustomizeHomePreferences" FunctionListStore.
 */
package app.renneria.cpc

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.prefs.FunctionListStore
import function.PreferencesFunctionsSaver
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import okhttp3.OkHttpClient

class LazyFactory(val dispatchTag: Int) : () -> Any {
    override fun invoke(): Any =
        when (dispatchTag) {
            0 -> {
                Retrofit.Builder().apply {
                    baseUrl(AuthConstants.baseUrl)
                    addConverterFactory(GsonConverterFactory.create())
                    // The first read builds the client with ClientFactory(0); later builds get the
                    // same instance.
                    client(RenneRiaServiceLocator.okHttpClientLazy.value as OkHttpClient)
                }.build()
            }
            else -> {
                FunctionListStore(
                    MyApplication.getAppContext(),
                    "CustomizeHomePreferences"
                ).let { PreferencesFunctionsSaver(it) }
            }
        }
}
