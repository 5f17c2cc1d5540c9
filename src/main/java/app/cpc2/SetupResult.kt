package app.cpc2

/**
 * Only Success carries a RenneRia, and only LoginNeeded carries a url.
 */
sealed interface SetupResult {
    data class SetupSuccess(val renneRia: RenneRia) : SetupResult

    data object FetchRenneRiaFailure : SetupResult

    data object FetchAccessTokenFailure : SetupResult

    data object UpdateAccessTokenFailure : SetupResult

    data class LoginNeeded(val url: String) : SetupResult
}
