package app.cpc2

/**
 * RenneRiaDifferentAccount and RenneRiaFetchFailed are separate outcomes from RenneRiaGenericFailure.
 */
sealed interface RenneRiaFetchResult {
    data object RenneRiaFetchSuccess : RenneRiaFetchResult
    data object RenneRiaGenericFailure : RenneRiaFetchResult
    data object RenneRiaDifferentAccount : RenneRiaFetchResult
    data object RenneRiaFetchFailed : RenneRiaFetchResult
}
