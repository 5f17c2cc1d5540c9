package app.webarchive

import android.webkit.WebView

/** Evaluates a script in the WebView and passes the result on to the callback. */
class JsEvalTask(
    val webView: WebView,
    val script: String,
    val callback: () -> Unit
) : () -> Any {
    override fun invoke(): Any {
        val callback = callback
        val forwardingCallback: InvokeOnResultCallback = InvokeOnResultCallback(callback)
        // The result arrives asynchronously on the callback; this returns Unit without waiting for
        // it.
        webView.evaluateJavascript(script, forwardingCallback)
        return Unit
    }
}
