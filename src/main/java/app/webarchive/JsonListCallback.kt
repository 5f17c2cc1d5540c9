/*
 * Handles a page script's JSON array of missing resource URLs. A blank result goes straight to
 * onEmpty. Otherwise the URLs are deduplicated in first-seen order, added to the archiver's
 * pendingMissing, and passed to injectMissing. Any exception on the way, malformed JSON included,
 * goes to errorHandler instead.
 */
package app.webarchive

import android.webkit.WebView
import androidx.work.impl.model.FailureForwarder
import androidx.work.impl.model.ActionInvoker
import chat.screen.ActionClickHandler
import org.json.JSONArray

internal class JsonListCallback(
    private val onEmpty: ActionClickHandler,
    private val archiver: MhtmlArchiver,
    private val webView: WebView,
    private val label: String?,
    private val errorHandler: FailureForwarder
) : (String?) -> Unit {

    override fun invoke(result: String?) {
        runCatching {
            val json = MhtmlArchiver.decode(result)
            if (json.isBlank()) {
                onEmpty()
                // runCatching is inline, so this returns from invoke itself: nothing is recorded
                // or injected, and onFailure is not reached.
                return
            }
            val arr = JSONArray(json)
            val raw = ArrayList<String>(arr.length()).apply { for (i in 0 until arr.length()) add(arr.getString(i)) }
            // LinkedHashSet drops duplicates but keeps first-seen order, so [a, b, a] becomes [a,
            // b].
            val uniq = raw.toCollection(LinkedHashSet()).toList()
            archiver.pendingMissing.addAll(uniq)
            MhtmlArchiver.injectMissing(
                archiver = archiver,
                webView = webView,
                label = label,
                missing = uniq,
                onDone = ActionInvoker(onEmpty, 2),
                onError = errorHandler
            )
        }.onFailure { errorHandler(it) }
    }
}
