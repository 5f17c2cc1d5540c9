/*
 * Registers one product entry that pairs renneRia with deviceId through registerPrsUsers,
 * authorised by the given access token, and reduces the reply to PrsResult. A 201 status with a
 * body gives Success; an exception, any other status or a null body gives ConnectionError.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.renneria.cpc.AuthConstants
import app.renneria.cpc.RenneRiaServiceLocator

internal class GetPrsLambda(
    private val renneRia: String,
    private val deviceId: String,
    private val accessToken: String,
) {

    suspend operator fun invoke(): PrsResult {
        // One product entry of type "hardware" pairs renneRia with deviceId.
        val requestBody = RenneRiaApiService.RequestBodyGetPrs(
            AuthConstants.clientId,
            listOf(
                RenneRiaApiService.ProductPrs(renneRia, deviceId, "hardware")
            ),
        )
        val response = try {
            val renneRiaApiService = RenneRiaServiceLocator.renneRiaApiLazy.value
            renneRiaApiService.registerPrsUsers(
                "application/json",
                "Bearer $accessToken",
                requestBody,
            )
        } catch (e: Exception) {
            return PrsResult.ConnectionError
        }

        return try {
            if (response.code() != 201) {
                PrsResult.ConnectionError
            } else {
                val body = response.body()
                    ?: return PrsResult.ConnectionError
                // The session_id from the reply is returned as the prsId of Success.
                PrsResult.Success(body.session_id)
            }
        } catch (e: Exception) {
            PrsResult.ConnectionError
        }
    }
}
