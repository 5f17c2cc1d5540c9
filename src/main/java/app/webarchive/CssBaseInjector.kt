/*
 * Handles a raw script result string from a WebView by decoding it, parsing it as JSON and, when
 * ok is true, parsing it into candidates with the request's parser. If candidates with distinct
 * non-blank keys remain, they are injected on the archiver's coroutine scope with onFinished
 * passed along. Every other path calls onFinished directly.
 */
package app.webarchive

import android.webkit.WebView
import kotlinx.coroutines.launch
import org.json.JSONObject

class CssBaseInjector(
        private val onFinished: () -> Unit,
        private val webView: WebView,
        private val spec: MhtmlArchiver.InjectRequest,
        private val owner: MhtmlArchiver,
        private val pageUrl: String
) : (String?) -> Unit {

    override fun invoke(raw: String?) {
        val text = try {
            // If decoding throws, the raw text is used as is, and null becomes an empty string,
            // which then fails JSON parsing.
            MhtmlArchiver.decode(raw)
        } catch (t: Throwable) {
            raw ?: ""
        }
        val clean = try {
            JSONObject(text)
        } catch (t: Throwable) {
            null
        }
        // A missing ok counts as false.
        if (clean != null && clean.optBoolean("ok", false)) {
            val items = try {
                spec.parseResult(clean, spec.query)
            } catch (t: Throwable) {
                null
            }
            if (items != null) {
                // Keep the first item for each non-blank key
                val byKey = LinkedHashMap<String, MhtmlArchiver.Candidate>()
                // For example, keys a, b, a and blank give the first a and then b, with insertion
                // order kept.
                for (item in items) {
                    if (!item.key.isBlank()) {
                        val k = item.key
                        if (!byKey.containsKey(k)) {
                            byKey[k] = item
                        }
                    }
                }
                val unique = byKey.values.toList()
                if (unique.isNotEmpty()) {
                    val userAgent = webView.settings.userAgentString
                    owner.scope.launch {
                        owner.injectItems(webView, spec, unique, userAgent, pageUrl, onFinished)
                    }
                } else {
                    onFinished()
                }
            } else {
                onFinished()
            }
        } else {
            onFinished()
        }
    }
}
