/*
 * Handles page errors, certificate errors and link clicks in the remote UI WebView of one
 * RemoteUiFragment. Main-frame load errors bring up the fragment's error dialog after a delay.
 * Certificate errors open an SSL dialog that is given the SslErrorHandler, and links outside the
 * fragment's base URLs are handed to another app.
 */
package app.remote.ui;

import app.network.SessionState;

import print.ui.DialogUtils;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.dialog.ConfirmDialog;
import app.dialog.SslErrorDialogFragment;

import java.util.Locale;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class RemoteUiWebViewClient extends WebViewClient {
    public final RemoteUiFragment fragment;

    public RemoteUiWebViewClient(RemoteUiFragment remoteUiFragment) {
        this.fragment = remoteUiFragment;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        CNMLACmnLog.outObjectInfo(2, this, "onReceivedError", null);
        // Failed sub-resources such as images or scripts are ignored; only the page itself brings
        // up the dialog.
        if (!webResourceRequest.isForMainFrame()) {
            return;
        }
        // The dialog waits 500 ms; if SessionState.pendingActive is set, it is cleared and
        // ErrorDialogRunnable waits another 500 ms, 1000 ms in all. The tag check stops repeated
        // errors from opening a second dialog.
        this.fragment.handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                RemoteUiFragment remoteUiFragment = RemoteUiWebViewClient.this.fragment;
                if (SessionState.pendingActive) {
                    remoteUiFragment.getClass();
                    SessionState.pendingActive = false;
                    remoteUiFragment.handler.postDelayed(new ErrorDialogRunnable(remoteUiFragment), 500L);
                    return;
                }
                FragmentManager activityFragmentManager = remoteUiFragment.getActivityFragmentManager();
                if (activityFragmentManager != null && activityFragmentManager.findFragmentByTag("REMOTE_UI_ERROR_TAG") == null) {
                    ConfirmDialog.newWithMessageIds(remoteUiFragment.new RemoteUiDialogListener(), R.string.n5028_prtmsg, R.string.n5029_prtmsg, 0, true).showDialog(activityFragmentManager, "REMOTE_UI_ERROR_TAG");
                }
            }
        }, 500L);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, @NonNull SslErrorHandler sslErrorHandler, SslError sslError) {
        // Opens nothing when there is no fragment manager or a dialog tagged
        // REMOTE_UI_SSL_ALERT_TAG is already shown.
        FragmentManager activityFragmentManager = this.fragment.getActivityFragmentManager();
        if (activityFragmentManager != null && activityFragmentManager.findFragmentByTag("REMOTE_UI_SSL_ALERT_TAG") == null) {
            SslErrorDialogFragment.newInstance(sslErrorHandler).showOrProceed(false, activityFragmentManager, "REMOTE_UI_SSL_ALERT_TAG");
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        RemoteUiFragment remoteUiFragment = this.fragment;
        if (remoteUiFragment.baseUrl != null && remoteUiFragment.secureBaseUrl != null) {
            Uri url = webResourceRequest.getUrl();
            if (url != null) {
                String lowerCase = String.valueOf(url).toLowerCase(Locale.ROOT);
                Locale locale = Locale.ROOT;
                if (lowerCase.startsWith(remoteUiFragment.baseUrl.toLowerCase(locale)) || lowerCase.startsWith(remoteUiFragment.secureBaseUrl.toLowerCase(locale))) {
                    return false;
                }
                // Links outside the remote UI host are opened by an external app
                Intent intent = new Intent("android.intent.action.VIEW", url);
                DialogUtils.startViewIntent(remoteUiFragment.getView(), intent, remoteUiFragment.getActivity());
                return true;
            }
            return false;
        }
        return false;
    }
}
