package app.cpc2

/**
 * Outcome of registering a printer to the signed-in CPC account; Failure carries an error code.
 */
sealed interface RegisterAccountResult {
    data object Success : RegisterAccountResult

    data class Failure(val errorCode: Int) : RegisterAccountResult
}
