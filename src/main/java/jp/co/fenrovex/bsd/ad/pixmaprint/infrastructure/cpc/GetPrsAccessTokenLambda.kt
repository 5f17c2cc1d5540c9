/*
 * Requests a PRS access token from the RenneRia API, sending the client id and a fixed session
 * type string, and reduces the reply to PrsAccessTokenResult. Only a 201 status with a body gives
 * Success with its access_token. Exceptions, other statuses and a null body all become
 * ConnectionError, so callers cannot tell these cases apart.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.renneria.cpc.AuthConstants
import app.renneria.cpc.RenneRiaServiceLocator
import auth.AuthHeaders

internal class GetPrsAccessTokenLambda {

    suspend operator fun invoke(): PrsAccessTokenResult {
        val requestBody = RenneRiaApiService.RequestBodyGetPrsAccessToken(
            AuthConstants.clientId,
            "idm.session.PublicPreRegistration",
        )
        val response = try {
            val renneRiaApiService = RenneRiaServiceLocator.renneRiaApiLazy.value
            renneRiaApiService.requestPrsAccessToken(
                "application/json",
                AuthHeaders.authorization,
                requestBody,
            )
        } catch (e: Exception) {
            return PrsAccessTokenResult.ConnectionError
        }

        return try {
            // Success requires 201, so a 200 reply is also reported as ConnectionError.
            if (response.code() != 201) {
                PrsAccessTokenResult.ConnectionError
            } else {
                val body = response.body()
                    ?: return PrsAccessTokenResult.ConnectionError
                PrsAccessTokenResult.Success(body.access_token)
            }
        } catch (e: Exception) {
            PrsAccessTokenResult.ConnectionError
        }
    }
}
