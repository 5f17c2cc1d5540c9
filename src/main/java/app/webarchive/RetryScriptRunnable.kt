package app.webarchive

import android.webkit.WebView

/**
 * Retry helper for MhtmlArchiver.runScript(...)
 *
 * ----------------------------------------------------------------------
 *  CONTEXT
 * ----------------------------------------------------------------------
 *   owner: MhtmlArchiver                 – outer instance.
 *   webView: WebView                        – target view.
 *   label: String                           – descriptive label.
 *   script: String                          – script to (re)run.
 *   retryCount: Int                         – current retry attempt.
 *   maxRetries: Int                         – maximum attempts.
 *   delayMs: Long                           – delay between attempts.
 *   onOk                                    – success callback.
 *   onFail                                  – failure callback.
 *
 * Calls runScript again with retryCount + 1.
 */
class RetryScriptRunnable(
    @JvmField val retryCount: Int,
    @JvmField val maxRetries: Int,
    @JvmField val delayMs: Long,
    @JvmField val onOk: (String?) -> Unit,
    @JvmField val onFail: (Throwable) -> Unit,
    @JvmField val webView: WebView,
    @JvmField val owner: MhtmlArchiver,
    @JvmField val label: String,
    @JvmField val script: String
) : Runnable {
    /**
     * Each run passes retryCount + 1 with maxRetries and delayMs unchanged, e.g. a runnable built
     * with retryCount 2 makes attempt 3. This runnable never checks the limit itself.
     */
    override fun run() {
        owner.runScript(
            webView,
            label,
            script,
            retryCount + 1,
            maxRetries,
            delayMs,
            onOk,
            onFail)
    }
}
