package app.webarchive

import android.webkit.ValueCallback

/**
 * Forwards {@code ValueCallback#onReceiveValue(String)} style callbacks to
 * {@code onOk.invoke(String)}. Used to bridge WebView JavaScript
 * evaluations expecting a callback.
 *
 * ----------------------------------------------------------------------
 *  PROPERTIES
 * ----------------------------------------------------------------------
 *  onOk: receives the evaluation result
 */
class ForwardingCallback(
    @JvmField val onOk: (String?) -> Unit)
    : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        // A null or non-String result from the WebView throws here instead of reaching onOk.
        val s = value as String
        onOk.invoke(s)
    }

}
