package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.io.IOException

/**
 * Custom OkHttp [Authenticator] that retrieves a new access token when a request is
 * challenged for authentication.
 *
 * This class:
 * - Gives up once the request has already been tried three times.
 * - Refreshes the token via [RenneRiaTokenManager] only if the request carried the stored access token.
 * - Clones the original request and attaches the new token.
 */
class AccessTokenAuthenticator(
    val tokenManager: RenneRiaTokenManager,
) : Authenticator {
    override fun authenticate(
        route: Route?,
        response: Response,
    ): Request? =
        synchronized(this) {
            // Example: a 401 with two prior responses counts 3 and stops, so at most two retries
            // follow the first attempt.
            var responseCount = 1
            var priorResponse = response.priorResponse
            while (priorResponse != null) {
                responseCount++
                priorResponse = priorResponse.priorResponse
            }

            if (responseCount >= 3) return null

            val prevToken = tokenManager.preferences.getString("key_access_token", null)
            val authHeader = response.request.header("Authorization")
            val requestedToken =
                if (authHeader != null) {
                    // A header without the "Bearer " prefix stays unchanged and will not match the
                    // stored token.
                    authHeader.removePrefix(
                        "Bearer ",
                    )
                } else {
                    null
                }

            // A refresh happens only when the failed request carried the stored token; a request
            // that carried an older token is retried with the stored one.
            if (prevToken != null && requestedToken == prevToken) {
                when (val result = tokenManager.refreshAccessToken()) {
                    is RenneRiaTokenManager.TokenRefreshResult.Success -> {
                        val newToken = result.token
                        return response.request
                            .newBuilder()
                            .header("Authorization", "Bearer $newToken")
                            .build()
                    }

                    RenneRiaTokenManager.TokenRefreshResult.InvalidRefreshToken -> {
                        // Returning null makes OkHttp hand the 401 response to the caller.
                        return null
                    }

                    RenneRiaTokenManager.TokenRefreshResult.Failure -> {
                        // The IOException fails the call; getUserInfoSuspend maps it to
                        // RefreshUpdateFailure.
                        throw RefreshFailedException("Token refresh failed.")
                    }
                }
            } else if (prevToken != null && requestedToken != null) {
                // The stored token was already refreshed by another request.
                return response.request
                    .newBuilder()
                    .header("Authorization", "Bearer $prevToken")
                    .build()
            }

            null
        }

    /**
     * Custom exception to indicate that the token refresh failed.
     */
    class RefreshFailedException(
        message: String,
    ) : IOException(message)
}
