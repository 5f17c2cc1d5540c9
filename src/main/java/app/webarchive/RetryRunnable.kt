/*
 * Calls the archiver's runTask again with every argument unchanged except attempt, which goes up
 * by one, so attempt 2 becomes 3.
 */
package app.webarchive

import android.webkit.WebView

internal class RetryRunnable(
    private val archiver: MhtmlArchiver,
    private val webView: WebView,
    private val label: String,
    private val attempt: Int,
    private val limit: Int,
    private val timeout: Long,
    private val block: () -> Unit
) : Runnable {
    override fun run() {
        archiver.runTask(webView, label, attempt + 1, limit, timeout, block)
    }
}
