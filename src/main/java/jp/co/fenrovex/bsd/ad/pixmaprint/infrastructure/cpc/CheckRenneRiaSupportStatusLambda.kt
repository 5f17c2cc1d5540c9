/*
 * Calls getCountrySupport on the lazily created RenneRia API service and reduces the reply to
 * RenneRiaSupportResult. Success carries the support flag; any exception, a status other than 200,
 * or a null body gives Failure.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.renneria.cpc.RenneRiaServiceLocator

internal class CheckRenneRiaSupportStatusLambda {

    suspend operator fun invoke(): RenneRiaSupportResult {
        val response = try {
            val renneRiaApiService = RenneRiaServiceLocator.renneRiaApiLazy.value
            renneRiaApiService.getCountrySupport()
        } catch (e: Exception) {
            return RenneRiaSupportResult.Failure
        }

        // The response is read in its own try, so an exception while reading the body still gives
        // Failure.
        return try {
            if (response.code() != 200) {
                RenneRiaSupportResult.Failure
            } else {
                val body = response.body()
                    ?: return RenneRiaSupportResult.Failure
                RenneRiaSupportResult.Success(body.support.toBoolean())
            }
        } catch (e: Exception) {
            RenneRiaSupportResult.Failure
        }
    }
}
