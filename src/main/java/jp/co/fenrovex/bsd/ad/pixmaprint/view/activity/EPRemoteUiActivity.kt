/*
 * Shows a printer's remote UI page in a WebView. The URL is taken once from
 * SessionState.pendingTitle and cleared. With a URL, the WebView is configured and loaded. Without
 * one, a pending flag posts RemoteUiRunnable after 500 ms; otherwise an error dialog appears, and
 * dismissing it finishes the activity. finish releases the remoteUi block key, and onDestroy tears
 * the WebView down.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import app.blocking.BlockKeyManager
import app.dialog.ConfirmDialog
import app.network.SessionState
import app.dialogbase.BaseDialogFragment
import app.ui.handlers.RemoteUiRunnable
import app.ui.handlers.RemoteUiWebViewClient
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class EPRemoteUiActivity : BaseActivity() {

    /**
     * Webview class
     */
    var webView: WebView? = null

    /**
     * URL_HTTP
     */
    var httpBaseUrl: String? = null

    /**
     * URL_HTTPS
     */
    var httpsBaseUrl: String? = null

    /**
     * handler
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    override fun finish() {
        // Runs on every finish path, including the error dialog's dismissal.
        BlockKeyManager.removeBlockKey("remoteUi")
        super.finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any WebView is created, so it comes before the layout inflation. It lets
        // the WebView draw the whole document, not only its visible part.
        WebView.enableSlowWholeDocumentDraw()
        setContentView(R.layout.eprint_remote_ui)
        webView = findViewById(R.id.remoteUiWebView)
        val wv = webView
        val initialUrl: String? = SessionState.pendingTitle
        // Cleared right away so the URL is used by this launch only.
        SessionState.pendingTitle = null

        if (initialUrl != null && wv != null) {
            val uri: Uri? = Uri.parse(initialUrl)
            if (uri?.getAuthority() != null) {
                httpBaseUrl = java.lang.String.format("http://%s", uri.getAuthority())
                httpsBaseUrl = java.lang.String.format("https://%s", uri.getAuthority())
            }
            CNMLACmnLog.outObjectInfo(
                2,
                this,
                "initializeWebView",
                "WebView設定開始",
            )
            wv.setFocusable(true)
            wv.setFocusableInTouchMode(true)
            // Focus is requested so the page can take key input without a first tap.
            wv.requestFocus(View.FOCUS_DOWN)
            wv.setOverScrollMode(View.OVER_SCROLL_NEVER)

            val settings: WebSettings = wv.getSettings()
            settings.setLoadWithOverviewMode(true)
            settings.setUseWideViewPort(true)
            settings.setJavaScriptEnabled(true)
            settings.setBuiltInZoomControls(true)
            settings.setDisplayZoomControls(false)
            settings.setDomStorageEnabled(true)
            wv.setWebChromeClient(WebChromeClient())
            wv.setWebViewClient(RemoteUiWebViewClient(this, wv))
            wv.loadUrl(initialUrl)
        } else if (SessionState.pendingActive) {
            SessionState.pendingActive = false
            // The pending flag is consumed, and RemoteUiRunnable runs half a second later.
            handler.postDelayed(RemoteUiRunnable(this, 0), 500)
        } else {
            val fm = getSupportFragmentManager()
            if (fm != null) {
                val dialog = fm.findFragmentByTag("REMOTE_UI_ERROR_TAG")
                // The tag check keeps a second error dialog from being stacked, for example after
                // recreation.
                if (dialog == null) {
                    val errorDialog = ConfirmDialog.newWithMessageIds(
                        RemoteUiErrorDialogCallback(),
                        R.string.confirm_title_failed,
                        R.string.connected_network_err_wifi_cmd20,
                        0,
                        true,
                    )
                    errorDialog.showDialog(fm, "REMOTE_UI_ERROR_TAG")
                }
            }
        }
        // Reset on every path, so a stale flag never carries into the next launch.
        SessionState.pendingActive = false
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Loading is stopped and clients detached before destroy(). The field is then nulled so
        // later code sees no WebView.
        webView?.let { wv ->
            wv.stopLoading()
            wv.setWebChromeClient(null)
            wv.setOnTouchListener(null)
            wv.clearCache(true)
            wv.removeAllViews()
            wv.clearHistory()
            unregisterForContextMenu(wv)
            wv.destroy()
            webView = null
        }
    }

    /**
     * Closing the error dialog ends the activity, which also removes the block key in finish.
     */
    inner class RemoteUiErrorDialogCallback : BaseDialogFragment(), ConfirmDialog.ResultListener {
        override fun onShown(tag: String?, dialog: AlertDialog?) {}
        override fun onDismissed(which: Int, tag: String?) {
            this@EPRemoteUiActivity.finish()
        }
    }
}
