package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import android.content.Context
import app.renneria.cpc.AuthConstants
import app.renneria.cpc.CpcServices
import app.prefs.AnalyticsLoggerBase

/**
 * Manages the retrieval, storage, and refresh of the Canon ID OAuth2
 * access token.
 *
 * This class handles:
 * - Persisting access token, refresh token, and ID token to SharedPreferences
 * - Refreshing access tokens using previously stored refresh token
 *
 * @param context Application context for SharedPreferences access
 */
class RenneRiaTokenManager(
    context: Context,
) : AnalyticsLoggerBase(context, "CANON_ID_TOKEN_MANAGER") {
    /**
     * Represents the result of a token refresh operation.
     */
    sealed interface TokenRefreshResult {
        /**
         * Token successfully refreshed.
         *
         * @property token New access token
         */
        data class Success(val token: String) : TokenRefreshResult

        /**
         * Refresh token is invalid or expired; re-authentication required.
         */
        data object InvalidRefreshToken : TokenRefreshResult

        /**
         * Refresh failed due to network or unexpected error.
         */
        data object Failure : TokenRefreshResult
    }

    /**
     * Blocking call to refresh the access token using the saved refresh token.
     *
     * Should be executed asynchronously.
     *
     * @return [TokenRefreshResult] representing success, failure, or invalid refresh token
     */
    fun refreshAccessToken(): TokenRefreshResult {
        // With no stored refresh token, a refresh cannot succeed, so re-authentication is
        // signalled at once.
        val refreshToken = preferences.getString("key_refresh_token", null) ?: return TokenRefreshResult.InvalidRefreshToken

        return try {
            // execute() blocks the calling thread until the response arrives, so this method must
            // not run on the main thread.
            val renneRiaApiService by CpcServices.lazyPrimary
            val response =
                renneRiaApiService
                    .refreshAccessToken(
                        contentType = "application/x-www-form-urlencoded",
                        grantType = "refresh_token",
                        scope = "openid profile address email idm.products",
                        refreshToken = refreshToken,
                        clientId = AuthConstants.clientId,
                    ).execute()

            val raw = response.raw()

            val tokenRes = response.body()

            try {
                when (raw.code) {
                    200 -> {
                        // On a 200 with an empty body this throws, and the inner catch turns it
                        // into Failure.
                        val accessToken = tokenRes!!.access_token
                        // Shadows the stored refresh token read above; the value returned by the
                        // server is the one saved.
                        val refreshToken = tokenRes.refresh_token
                        val idToken = tokenRes.id_token

                        // All three tokens are saved before Success is returned, so the
                        // authenticator later compares requests against the new access token.
                        putString(accessToken, "key_access_token")
                        putString(refreshToken, "key_refresh_token")
                        putString(idToken, "key_id_token")

                        TokenRefreshResult.Success(accessToken)
                    }

                    // OAuth token endpoints answer 400 for an expired or revoked refresh token.
                    // Other codes count as failures that may pass on retry.
                    400 -> TokenRefreshResult.InvalidRefreshToken

                    else -> TokenRefreshResult.Failure
                }
            } catch (e: Exception) {
                e.printStackTrace()
                TokenRefreshResult.Failure
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TokenRefreshResult.Failure
        }
    }

    /** Removes the stored access, refresh and id tokens. */
    fun clearTokens() {
        remove("key_access_token")
        remove("key_refresh_token")
        remove("key_id_token")
    }
}
