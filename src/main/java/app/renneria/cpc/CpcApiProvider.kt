package app.renneria.cpc

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcApiService
import retrofit2.Retrofit

/**
 * Index 0 builds a CpcApiService from cpcRetryRetrofit; other values return the default Json.
 */
class CpcApiProvider(private val index: Int) : () -> Any? {

    private fun create0(): Any? {
        val retrofit = CpcLazyServices.cpcRetryRetrofit.value as Retrofit
        return (retrofit.create(CpcApiService::class.java)) as CpcApiService
    }
    private fun create1(): Any = kotlinx.serialization.json.Json

    override fun invoke(): Any? = when (index) {
    0 -> create0()
    else -> create1()
}

}
