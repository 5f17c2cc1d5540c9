/*
 * Token outcome: access, refresh and id tokens together, or a bare Failure.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

sealed class TokenResult {
    data class Success(val accessToken: String, val refreshToken: String, val idToken: String) : TokenResult()
    data object Failure : TokenResult()
}
