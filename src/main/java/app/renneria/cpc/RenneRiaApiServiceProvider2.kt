package app.renneria.cpc

import retrofit2.Retrofit
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaApiService

class RenneRiaApiServiceProvider2 : () -> RenneRiaApiService {
    /**
     * Each call creates a new service; renneRiaApiLazy keeps a single one.
     */
    override fun invoke(): RenneRiaApiService {
        val lazy = RenneRiaServiceLocator.retrofitLazy
        val retrofit = lazy.value as Retrofit
        return retrofit.create(RenneRiaApiService::class.java)
    }
}
