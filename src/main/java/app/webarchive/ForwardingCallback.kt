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
    @JvmField val onOk: I8.l_2)
    : ValueCallback<Any?> {
    override fun onReceiveValue(value: Any?) {
        // A null or non-String result from the WebView throws here instead of reaching onOk.
        val s = value as String
        onOk.invoke(s)
    }

}
