/*
 * Creates a new RenneRiaApiService on each call from the Retrofit held by
 * CpcServices.lazySecondary.
 */
package app.renneria.cpc

import retrofit2.Retrofit
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaApiService

class RenneRiaApiServiceLazy : () -> RenneRiaApiService {
    override fun invoke(): RenneRiaApiService {
        val lazy = CpcServices.lazySecondary
        val retrofit = lazy.value as Retrofit
        return retrofit.create(RenneRiaApiService::class.java)
    }
}
