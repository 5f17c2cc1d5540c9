/*
 * Function object that reports -1 to the SetupActivity presenter for kind 0 and forwards p1 to a
 * StageListenerAdapter for kind 1. For any other kind, it returns a new WebView built from p1 as
 * the Context and target as the URL.
 */
package app.ui.handlers

import android.content.Context
import android.webkit.WebView

import app.calsatix.PlainWebViewClient
import app.calsatix.WebViewTouchListener

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

// kind 2 builds a WebView for the url given as target
class WebViewFactory(private val target: Any, val kind:Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        if (kind==0) {
            val a =target as SetupActivity
            a.presenter!!.onDialogResult(-1)
            return Unit
        } else if (kind==1) {
            (target as androidx.room.StageListenerAdapter).invoke(p1)
            return Unit
        }
        else {
            val ctx = p1 as Context
            val webView = WebView(ctx)
            // Color 0 is fully transparent, so the host background shows through.
            webView.setBackgroundColor(0)
            val settings = webView.settings
            settings.javaScriptEnabled = true
            // Together with useWideViewPort, overview mode fits the page to the WebView's width.
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            webView.isHorizontalScrollBarEnabled = false
            webView.isVerticalScrollBarEnabled = false
            webView.setOnTouchListener(WebViewTouchListener(webView))
            webView.webViewClient = PlainWebViewClient()
            webView.loadUrl(target as String)
            return webView
        }
    }
}
