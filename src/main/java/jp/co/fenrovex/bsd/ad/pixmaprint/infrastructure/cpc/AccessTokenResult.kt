package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

/**
 * Result of an access token request.
 */
sealed class AccessTokenResult {
    /**
     * Carries the token on success.
     */
    data class Success(val accessToken: String) : AccessTokenResult()

    /**
     * No detail about the cause is kept.
     */
    data object ConnectionError : AccessTokenResult()
}
