package app.cpc2

/**
 * Only Success carries a RenneRia; the failures carry no detail.
 */
sealed interface TokenResult {
    data class Success(val renneRia: RenneRia) : TokenResult

    data object DifferentAccount : TokenResult

    data object GetUserInfoFailure : TokenResult

    data object GetTokenFailure : TokenResult
}
