package app.cpc2

/**
 * Only Success carries a RenneRia; the failures carry no detail.
 */
sealed interface TokenResult {
    data class TokenSuccess(val renneRia: RenneRia) : TokenResult

    data object TokenDifferentAccount : TokenResult

    data object GetUserInfoFailure : TokenResult

    data object GetTokenFailure : TokenResult
}
