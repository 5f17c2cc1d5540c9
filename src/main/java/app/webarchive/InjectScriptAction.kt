/*
 * Runs the script-injection phase for a page, with a retry limit of 20 and a 60-second timeout.
 * When the phase finishes it hands control to ImageInjectStep, which carries the same callback.
 */
package app.webarchive

import android.os.SystemClock
import android.webkit.WebView

class InjectScriptAction(
    private val archiver: MhtmlArchiver,
    private val webView: WebView,
    private val url: String,
    private val callback: RewriteAction
) : () -> Unit {
    override fun invoke() {
        // Built before injecting because it is the completion callback for this phase.
        val onDone = ImageInjectStep(archiver, webView, url, callback)
        SystemClock.elapsedRealtime()
        // The same missing-list script serves both the missing check and the re-inject
        // verification.
        archiver.inject(
            webView = webView,
            url = url,
            spec = MhtmlArchiver.InjectSpec(
                injectTag = "POST_INJECT_JS",
                missingTag = "POST_INJECT_LIST_MISSING_JS",
                missingScript = archiver.postInjectListMissingJs,
                verifyTag = "POST_REINJECT_VERIFY_JS",
                verifyScript = archiver.postInjectListMissingJs,
                maxRetries = 20,
                timeoutMs = 60_000,
                phase = "script",
                verifyFallbackForDone = MissParser(archiver),
                urlParser = CandidateHandler(archiver, 0)
            ),
            onDone = onDone
        )
    }
}
