/*
 * Lazy initializer where index 0 builds a CpcApiService from the shared cpcRetrofit, building that
 * Retrofit first if needed; any other index yields Unit.
 */
package app.renneria.cpc

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcApiService
import retrofit2.Retrofit

class CpcApiFactory(private val index: Int) : () -> Any? {

    private fun create0(): Any? {
        val retrofit = CpcLazyServices.cpcRetrofit.value as Retrofit
        return (retrofit.create(CpcApiService::class.java)) as CpcApiService
    }
    private fun create1() {}

    override fun invoke(): Any? = when (index) {
    0 -> create0()
    else -> create1()
}

}
