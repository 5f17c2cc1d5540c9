/*
 * Outcome of fetching the questionnaire: the raw XML text, or a failure with no detail.
 */
package app.questionnaire

sealed class DownloadResult {
    data class Success(val xmlString: String) : DownloadResult()
    object Failure : DownloadResult()
}
