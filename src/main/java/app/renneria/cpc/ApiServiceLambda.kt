package app.renneria.cpc

import retrofit2.Retrofit
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaApiService

/**
 * Tag 0 builds a RenneRiaApiService from authRetrofitLazy; any other tag does nothing and returns
 * Unit.
 */
class ApiServiceLambda(val dispatchTag: Int) : () -> Any {
    override fun invoke(): Any =
        when (dispatchTag) {
            0 -> {
                val retrofitDelegate = RenneRiaServiceLocator.authRetrofitLazy
                val retrofit = retrofitDelegate.value as Retrofit
                retrofit.create(RenneRiaApiService::class.java)
            }
            else -> Unit
        }
}
