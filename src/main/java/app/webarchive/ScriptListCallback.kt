package app.webarchive

import android.webkit.ValueCallback
import android.webkit.WebView
import app.ui.handlers.StateAction
import org.json.JSONArray

/**
 * Receives a JSON array string from a JavaScript evaluation, keeps at most maxItems entries,
 * places the other entries before up to 60 ".js"/"module" entries, adds them to
 * MhtmlArchiver.pendingScripts and runs them through MhtmlArchiver.runScripts.
 *
 * ----------------------------------------------------------------------
 *  CONTEXT
 * ----------------------------------------------------------------------
 *   maxItems: Int                                      – maximum entries to keep.
 *   owner: MhtmlArchiver                            – orchestrator (pending queue).
 *   webView: WebView                                   – target view for subsequent evaluations.
 *   label: String                                      – label passed to runScripts.
 *   onFail                                             – failure callback.
 *   callback: PrefetchScriptTask                       – wrapped in StateAction for runScripts.
 */
class ScriptListCallback(
    @JvmField val maxItems: Int,
    @JvmField val owner: MhtmlArchiver,
    @JvmField val webView: WebView,
    @JvmField val label: String,
    @JvmField val onFail: androidx.work.impl.model.FailureForwarder,
    @JvmField val callback: PrefetchScriptTask
) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        val raw = value as String
        // After the cast, any failure, such as malformed JSON or an error from runScripts, goes to
        // onFail instead of propagating.
        try {
            val client = MhtmlArchiver.httpClient
            val jsonText = MhtmlArchiver.decode(raw)
            val arr = JSONArray(jsonText)

            val list = ArrayList<String>()
            var i = 0
            // Caps the kept entries: e.g. 100 entries with maxItems 40 keeps the first 40.
            val len = Math.min(arr.length(), maxItems)
            while (i < len) {
                list.add(arr.getString(i))
                i++
            }

            val tokens = list.toList()

            val jsTokens = ArrayList<String>()
            var idx = 0
            while (idx < tokens.size) {
                val t = tokens.get(idx) as String
                // The suffix match ignores case, so "app.JS" and "type=module" both count as
                // scripts.
                if (t.endsWith(".js", true) ||
                    t.endsWith("module", true)
                ) {
                    jsTokens.add(t)
                }
                idx++
            }
            // At most 60 script entries are kept, in their original order.
            val jsTop = jsTokens.take(60)

            val other = ArrayList<String>()
            var j = 0
            while (j < tokens.size) {
                val t = tokens.get(j) as String
                if (!(t.endsWith(".js", true) ||
                            t.endsWith("module", true))
                ) {
                    other.add(t)
                }
                j++
            }

            // Non-script entries come first and the result is cut to maxItems again. With maxItems
            // 40, 30 others and 20 scripts, only the first 10 scripts survive.
            val ordered = other.plus(jsTop)
            val finalEntries = ordered.take(maxItems)

            // pendingScripts receives the list with duplicates. runScripts gets a LinkedHashSet,
            // which keeps first-seen order but drops repeats.
            owner.pendingScripts.addAll(finalEntries)

            MhtmlArchiver.runScripts(
                owner,
                webView,
                label,
                LinkedHashSet(finalEntries),
                StateAction(callback, 1),
                onFail
            )
        } catch (t: Throwable) {
            onFail.invoke(t)
        }
    }
}
