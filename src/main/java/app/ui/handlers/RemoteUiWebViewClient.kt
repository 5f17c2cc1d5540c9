/*
 * Supplies the remote UI WebView's handling of errors and navigation. Main-frame load errors are
 * logged and deferred to RemoteUiRetryTask. SSL errors go with their handler to
 * SslErrorDialogFragment. Navigation that leaves the activity's HTTP and HTTPS base URLs is sent
 * to an external viewer instead of loading in the view.
 */
package app.ui.handlers

import android.content.Intent
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.dialog.SslErrorDialogFragment
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.EPRemoteUiActivity
import print.ui.DialogUtils

class RemoteUiWebViewClient(val activity: EPRemoteUiActivity, val webView: WebView) : WebViewClient() {

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        CNMLACmnLog.outObjectInfo(2, this, "onReceivedError", null)
        // Errors for resources inside the page are only logged and never trigger a retry.
        if (!request.isForMainFrame) return
        // Every main-frame load error schedules a RemoteUiRetryTask in mode 0 after 500 ms.
        activity.handler.postDelayed(RemoteUiRetryTask(activity, 0), 500L)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
        val dialogFrag = activity.supportFragmentManager
        // While an SSL dialog with this tag is present, a new handler is neither proceeded nor
        // cancelled here.
        if (dialogFrag != null &&
            dialogFrag.findFragmentByTag("REMOTE_UI_SSL_ALERT_TAG") == null
        ) {
            SslErrorDialogFragment.newInstance(handler).showOrProceed(false, dialogFrag, "REMOTE_UI_SSL_ALERT_TAG")
        }
    }

    // URLs outside both base URLs are handed to another app
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val httpBaseUrlStr = activity.httpBaseUrl
        val httpsBaseUrlStr = activity.httpsBaseUrl
        // If either base URL is null, nothing is intercepted and every URL loads in the view.
        if (httpBaseUrlStr != null && httpsBaseUrlStr != null) {
            val uri = request?.url
            if (uri != null) {
                val uriStr = uri.toString()
                // This is a case-insensitive prefix test, so a URL that differs from a base URL
                // only in letter case still counts as inside it.
                if (!uriStr.startsWith(httpBaseUrlStr, true) &&
                    !uriStr.startsWith(httpsBaseUrlStr, true)
                ) {
                    val intent = Intent("android.intent.action.VIEW", uri)
                    DialogUtils.startViewIntent(webView, intent, activity)
                    // Returning true stops the WebView from loading the URL itself; returning
                    // false lets it load the URL normally.
                    return true
                }
            }
        }
        return false
    }
}
