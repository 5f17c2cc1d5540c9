/*
 * Runs one attempt at evaluating a script in a WebView. Only an exception thrown synchronously by
 * evaluateJavascript counts as a failure. It either ends the attempts through onError or schedules
 * a RetryScriptRunnable on the archiver's handler after delayMillis.
 */
package app.webarchive

import android.webkit.WebView

/** Evaluates a script; if evaluation throws, retries after a delay until maxAttempts is reached. */
class JsEvalRetryTask(
    val attempt: Int,
    val maxAttempts: Int,
    val delayMillis: Long,
    val onError: (Throwable) -> Unit,
    val onSuccess: (String?) -> Unit,
    val webView: WebView,
    val cache: MhtmlArchiver,
    val script: String,
    val label: String
) : Runnable {
    override fun run() {
        try {
            webView.evaluateJavascript(script, ForwardingCallback(onSuccess))
            return
        } catch (t: Throwable) {
            // With attempt 3 and maxAttempts 3 the error is reported; otherwise the retry receives
            // the same attempt value unchanged.
            if (attempt >= maxAttempts) {
                val e = IllegalStateException("evalJs failed: $label attempts=$attempt", t)
                onError.invoke(e)
            } else {
                cache.handler.postDelayed(
                    RetryScriptRunnable(attempt, maxAttempts, delayMillis, onSuccess, onError, webView, cache, label, script),
                    delayMillis
                )
            }
            return
        }
    }
}
