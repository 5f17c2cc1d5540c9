/*
 * Decides whether EulaActivity may proceed from a string result. The result is unwrapped if it is
 * a JSON string literal, then parsed as a JSON object carrying two boolean flags. Empty text, an
 * "error" field, a missing flag or a parse failure blocks with FETCH_INVALID_RULES. Either flag
 * being true blocks with BLOCKED_BY_RULE. If both are false, the rule state becomes ALLOWED and
 * the stored pending URIs resume, through the WebView in compact layout or through prefetch
 * otherwise.
 */
package app.eula

import android.webkit.ValueCallback
import androidx.lifecycle.lifecycleScope
import app.api.optBoolean
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class RuleFetchCallback(private val activity: EulaActivity) : ValueCallback<String?> {
    override fun onReceiveValue(raw: String?) {
        // Results that arrive after the activity has finished are ignored.
        if (activity.finished) return
        activity.showProgress(if (activity.isCompactLayout) 72 else 94)
        // A null result or the literal "null" becomes empty text, which later counts as invalid
        // rules.
        var text = if (raw == null || raw == "null") "" else raw.trim()
        if (raw != null && raw != "null") {
            try {
                // Only a decoded String replaces the text. Object text such as {"a":1} decodes to
                // a JSONObject and stays as it was.
                val decoded = JSONTokener(text).nextValue()
                if (decoded is String) text = decoded
            } catch (e: Exception) {
                // Unquote a JSON string literal the tokenizer could not read
                if (text.startsWith("\"") && text.endsWith("\"")) {
                    try {
                        // Wrapping the literal in brackets makes it an array element, so
                        // optString(0) returns its unescaped content. If this fails, the text is
                        // left unchanged.
                        text = JSONArray("[$text]").optString(0, "")
                    } catch (e1: Exception) {}
                }
            }
        }
        // A null result marks the rules as unreadable. Otherwise it is true when either flag
        // matched. For example, false and true give true, which blocks.
        val matched: Boolean? = if (text.isBlank()) null else try {
            val json = JSONObject(text)
            val err = json.optString("error", "")
            if (err.isNotBlank()) null
            else {
                val wordMatch = optBoolean("isWordRuleMatched", json)
                val freeMatch = optBoolean("isAccessibleForFreeMatched", json)
                if (wordMatch == null || freeMatch == null) null else wordMatch || freeMatch
            }
        } catch (e: Exception) { null }
        if (matched == null) {
            activity.fetchError = EulaActivity.FetchError.FETCH_INVALID_RULES
            activity.ruleState = EulaActivity.RuleState.BLOCKED
            activity.finishWithError()
            return
        }
        if (!activity.finished) {
            activity.showProgress(if (activity.isCompactLayout) 74 else 100)
            if (matched) {
                activity.fetchError = EulaActivity.FetchError.BLOCKED_BY_RULE
                activity.ruleState = EulaActivity.RuleState.BLOCKED
                activity.finishWithError()
            } else {
                activity.ruleState = EulaActivity.RuleState.ALLOWED
                val pendingUris = activity.pendingUris
                val pendingUri = activity.pendingUri
                // Both pending values are required. They are cleared before use, so a second
                // callback finds them null and ends with FETCH_INVALID_RULES.
                if (pendingUris != null && pendingUri != null) {
                    activity.pendingUris = null
                    activity.pendingUri = null
                    if (activity.isCompactLayout) {
                        activity.showProgress(75)
                    } else {
                        activity.showProgress(100)
                    }
                    if (activity.isCompactLayout) {
                        val webView = activity.webView
                        // Compact layout can proceed only with a WebView that has a current URL.
                        // Without one, the fetch fails.
                        if (webView == null) { activity.fetchError = EulaActivity.FetchError.FETCH_INVALID_RULES; activity.finishWithError(); return }
                        val currentUrl = webView.url
                        if (currentUrl == null) { activity.fetchError = EulaActivity.FetchError.FETCH_INVALID_RULES; activity.finishWithError(); return }
                        // Launching in lifecycleScope ties the coroutine to the activity, so it is
                        // cancelled when the activity is destroyed.
                        activity.lifecycleScope.launch {
                            WebAccessibilityProceedCoroutine.proceedAfterWebAccessibilityAllowed(activity, webView, currentUrl, pendingUri, pendingUris)
                        }
                    } else {
                        activity.startPrefetch(pendingUris, pendingUri)
                    }
                } else {
                    activity.fetchError = EulaActivity.FetchError.FETCH_INVALID_RULES
                    activity.finishWithError()
                }
            }
        }
    }
}
