/*
 * Makes one token-endpoint request and maps its outcome to a TokenResult; the tokens go back to
 * the caller and are not stored here.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.renneria.cpc.AuthConstants
import app.renneria.cpc.RenneRiaServiceLocator

/**
 * Exchanges an authorization code and its PKCE code verifier for tokens. A non-200 status, an
 * empty body or any exception gives Failure.
 */
suspend fun getUserInfoAccessTokenSuspend(
    authCode: String,
    codeVerifier: String,
): TokenResult {
    val clientId = AuthConstants.clientId
    return try {
        // The lazy service is first resolved inside the try, so a failure while creating it also
        // yields Failure.
        val renneRiaApiService by RenneRiaServiceLocator.renneRiaApiLazy
        val response =
            renneRiaApiService.requestAccessTokenByCode(
                contentType = "application/x-www-form-urlencoded",
                type = "authorization_code",
                code = authCode,
                redirectUri = "canonij1cpc://?src=0",
                clientId = clientId,
                codeVerifier = codeVerifier,
            )

        // Only exactly 200 counts as success; 201 or 204, for example, still give Failure.
        if (response.raw().code != 200) {
            return TokenResult.Failure
        }

        val tokenResponse = response.body() ?: return TokenResult.Failure

        // The three tokens are passed through unchanged.
        return TokenResult.Success(
            accessToken = tokenResponse.access_token,
            refreshToken = tokenResponse.refresh_token,
            idToken = tokenResponse.id_token,
        )
    } catch (error: Exception) {
        TokenResult.Failure
    }
}
