package app.printer.ui

import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class ErrorTrackingWebViewClient(val owner: RemoteUiLoader) : WebViewClient() {
    // Set when a load fails; onPageFinished() then reports the error
    // instead of showing the page.
    var hasError: Boolean = false

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        return false
    }

    @Deprecated("not overwrite")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return false
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        if (hasError) {
            RemoteUiLoader.mainHandler.post { owner.callback.hideInkStatusArea() }
            return
        }

        RemoteUiLoader.mainHandler.post {
            owner.callback.host.mInkStatusArea.visibility = View.VISIBLE
            owner.webView.visibility = View.VISIBLE
        }
    }

    // Also called for subresources; only a main-frame failure counts as an error.
    override fun onReceivedError(
        view: WebView, request: WebResourceRequest,
        error: WebResourceError
    ) {
        if (request.isForMainFrame) hasError = true
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(
        view: WebView, errorCode: Int, description: String,
        failingUrl: String
    ) {
        hasError = true
    }

    // Certificate errors are accepted only after the user agreed to self-signed certificates
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        if (owner.controller.preferences.getBoolean("keySelfSignedCertificateAgreement", false)) {
            handler.proceed()
        } else {
            handler.cancel()
        }
    }
}
