/*
 * Shows a loading dialog while the about page loads in a WebView, then replaces it with the given
 * AlertDialog when loading ends. onPageStarted and onPageFinished share the activity's
 * alertDialogHelper field, so one dialog is opened at the start and closed at the finish.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;
import app.widget.AlertDialogHelper;

public final class AboutPageClient extends WebViewClient {
    public final AboutActivity activity;
    public final AlertDialog dialog;

    public AboutPageClient(AboutActivity aboutActivity, AlertDialog alertDialog) {
        this.activity = aboutActivity;
        this.dialog = alertDialog;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        AboutActivity aboutActivity = this.activity;
        Dialog loadingDialog = aboutActivity.alertDialogHelper;
        // The null check covers a finish event that arrives before any start has created the
        // helper.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            aboutActivity.alertDialogHelper.dismiss();
        }
        // This runs on every page finish, including later navigations, not only the first load.
        this.dialog.show();
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        int requestCode = AboutActivity.DEFAULT_STATE;
        AboutActivity aboutActivity = this.activity;
        // The helper is created once and reused, so repeated page starts update one dialog instead
        // of adding new ones.
        if (aboutActivity.alertDialogHelper == null) {
            aboutActivity.alertDialogHelper = new AlertDialogHelper(aboutActivity);
        }
        aboutActivity.alertDialogHelper.setMessage(aboutActivity.getString(R.string.loading));
        aboutActivity.alertDialogHelper.show();
    }
}
