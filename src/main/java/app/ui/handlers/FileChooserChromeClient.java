/*
 * Answers a web page's file input by opening the system picker for any openable file, and keeps
 * the WebView callback on the activity until the result comes back.
 */
package app.ui.handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteUiActivity;

public final class FileChooserChromeClient extends WebChromeClient {
    public final RemoteUiActivity activity;

    public FileChooserChromeClient(RemoteUiActivity remoteUiActivity) {
        this.activity = remoteUiActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        RemoteUiActivity remoteUiActivity = this.activity;
        // A callback still held from an earlier request is answered with null first, so that
        // request is not left without a reply.
        ValueCallback previousCallback = remoteUiActivity.filePathCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        remoteUiActivity.filePathCallback = valueCallback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        try {
            remoteUiActivity.startActivityForResult(intent, 1);
            return true;
        } catch (ActivityNotFoundException e) {
            remoteUiActivity.filePathCallback = null;
            return false;
        }
    }
}
