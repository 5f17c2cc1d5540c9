/*
 * Access token request outcome: the token, or ConnectionError.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

sealed class PrsAccessTokenResult {
    data class Success(val accessToken: String) : PrsAccessTokenResult()
    data object ConnectionError : PrsAccessTokenResult()
}
