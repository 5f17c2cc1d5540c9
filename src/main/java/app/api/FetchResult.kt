package app.api

/**
 * Outcome of a fetch attempt. [Failure] carries a typed [FetchError].
 */
sealed class FetchResult {
    /**
     * Only ever built from a non-empty merged list.
     */
    data class Success(val wordRules: ArrayList<WebAccessibilityWordRule>) : FetchResult()
    data class Failure(val reason: FetchError) : FetchResult()
}
