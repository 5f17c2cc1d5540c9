/*
 * Either a successful URL or one of two distinct failure kinds.
 */
package app.cpc2

sealed interface UrlResult {
    data class Success(
        val url: String
    ) : UrlResult
    data object GetTokenFailure : UrlResult
    data object GetPrsFailure : UrlResult
}
