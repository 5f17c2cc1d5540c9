package app.webarchive

import android.webkit.WebView

/** Ends the reinject pass of spec once its script has answered: block runs on webView. */
class ReinjectCallback(
    private val webView: WebView,
    private val spec: MhtmlArchiver.InjectSpec,
    private val block: () -> Unit
) : (String?) -> Unit {
    override fun invoke(result: String?) {
        webView.post { block() }
    }
}
