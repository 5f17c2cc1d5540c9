package app.cpc2

/**
 * DifferentAccount and RenneRiaFetchFailure are separate outcomes from plain Failure.
 */
sealed interface RenneRiaFetchResult {
    data object Success : RenneRiaFetchResult
    data object Failure : RenneRiaFetchResult
    data object DifferentAccount : RenneRiaFetchResult
    data object RenneRiaFetchFailure : RenneRiaFetchResult
}
