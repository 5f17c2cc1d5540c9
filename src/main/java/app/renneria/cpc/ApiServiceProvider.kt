/*
 * Builds a RenneRiaApiService each time it is invoked, using the Retrofit instance that
 * RenneRiaServiceLocator holds lazily.
 */
package app.renneria.cpc

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaApiService
import retrofit2.Retrofit

class ApiServiceProvider : () -> RenneRiaApiService {
    override fun invoke(): RenneRiaApiService {
        // Reading value runs the lazy initializer on first use, and the cast throws if it yields
        // anything other than a Retrofit.
        val value = RenneRiaServiceLocator.retrofitLazy.value
        return (value as Retrofit).create(RenneRiaApiService::class.java)
    }
}
