package app.cpc2

/**
 * Only Success carries a RenneRia, and only LoginNeeded carries a url.
 */
sealed interface SetupResult {
    data class Success(val renneRia: RenneRia) : SetupResult

    data object FailureFetchRenneRia : SetupResult

    data object FailureFetchAccessToken : SetupResult

    data object FailureUpdateAccessToken : SetupResult

    data class LoginNeeded(val url: String) : SetupResult
}
