/*
 * Shows a printer's remote UI web pages inside a WebView, gated by a stored agreement to accept a
 * self-signed certificate. onCreate derives http and https prefixes from the authority of the URL
 * extra, then either loads that URL behind a loading dialog or asks for the agreement first.
 * Navigations go through handleUrlNavigation: same-host pages stay in the WebView, download-like
 * paths become an offer to open the remote UI index page, and other links are sent to an external
 * app. Every dialog uses the fragment tag "dialog", and each show path first dismisses the tagged
 * one, so a new dialog replaces the previous one. SSL errors are let through only after agreement
 * and only for the remote UI host.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.printer.notify.CertAgreementPrefs;
import app.printer.select2.NonCancelableDialogFragment;
import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogBuilder;
import app.ui.handlers.FileChooserChromeClient;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public class RemoteUiActivity extends PrinterConnectActivity {

    public static final int DEFAULT_CODE = 0;
    public String remoteUiUrl;
    public String httpPrefix;
    public String httpsPrefix;
    /**
     * Index page URL offered by OpenRemoteUiDialog; set by handleUrlNavigation just before
     * showRemoteUiPage reads it.
     */
    public String currentUrl;
    public View loadingView;
    public WebView webView;
    public CertAgreementPrefs certAgreementPrefs;
    /**
     * Pending file-selection callback, answered and cleared in onActivityResult for request code
     * 1.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * A single client instance, so its hasError flag is kept across page loads.
     */
    public final RemoteUiWebViewClient webViewClient = new RemoteUiWebViewClient();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remoteui);

        // Must be created before the agreement flag is read below and before any SSL error
        // callback reads it.
        certAgreementPrefs = new CertAgreementPrefs(MyApplication.getAppContext());

        findViewById(R.id.common_toolbar_exit).setOnClickListener(v -> finish());

        remoteUiUrl = getIntent().getStringExtra("INTENT_KEY_URL_REMOTE_UI");
        // The prefixes below depend on this extra's authority, so the activity needs it in the
        // launching intent.
        final Uri remoteUiUri = Uri.parse(remoteUiUrl);
        String baseUrl = remoteUiUri.getAuthority();
        httpPrefix = "http://" + baseUrl + "/";
        httpsPrefix = "https://" + baseUrl + "/";

        loadingView = findViewById(R.id.loading);
        webView = findViewById(R.id.remoteui_webview);
        // JavaScript and DOM storage are enabled for the remote UI pages, and wide viewport with
        // overview mode fits a page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new FileChooserChromeClient(this));

        // Defaults to false when nothing has been stored yet, so the certificate dialog is shown
        // on first use.
        boolean isCertAgreement = certAgreementPrefs.preferences.getBoolean("keySelfSignedCertificateAgreement", false);

        if (isCertAgreement) {
            // display access url loading dialog.
            showRemoteUiLoadingDialog();
            // loading remote ui url.
            webView.loadUrl(remoteUiUrl);
        } else {
            // ask the user to accept the self-signed certificate.
            showSelfSignedCertDialog();
        }
    }

    /**
     * Any IllegalStateException from show is swallowed, so the dialog is silently not shown; the
     * other show methods follow the same pattern.
     */
    protected void showBrowserLaunchDialog() {
        dismissDialog();

        DialogFragment dialogFragment = new BrowserLaunchDialog();
        try {
            dialogFragment.show(this.getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // pass
        }
    }

    protected void showSelfSignedCertDialog() {
        dismissDialog();

        DialogFragment dialogFragment = new SelfSignedCertDialog();
        try {
            dialogFragment.show(this.getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // pass
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView("RemoteUiWebView");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 1 is handled here; anything else goes to the superclass.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // With no pending callback the result is not meant for this screen, so it also goes to the
        // superclass.
        final ValueCallback<Uri[]> fpc = filePathCallback;
        if (fpc == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // A successful result delivers a one-element array holding data.getData(); a cancel or
        // missing data delivers null so the page's pending file request still completes.
        if (resultCode == RESULT_OK && data != null) {
            Uri[] results = new Uri[]{data.getData()};
            fpc.onReceiveValue(results);
        } else {
            fpc.onReceiveValue(null);
        }

        // Cleared so a later code-1 result with no new callback falls through to the superclass.
        filePathCallback = null;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the screen only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public static boolean handleUrlNavigation(@NonNull RemoteUiActivity activity, @NonNull String urlStr) {
        final Uri uri = Uri.parse(urlStr);
        // A URL without a path is treated as an empty path, so the suffix checks below simply
        // fail.
        final String path = uri.getPath() == null ? "" : uri.getPath();
        final boolean isDownload = path.endsWith(".bin") || path.endsWith(".txt");

        // The two download branches differ only in which scheme prefix the index URL keeps.
        if (urlStr.startsWith(activity.httpPrefix) && isDownload) {
            activity.currentUrl = new StringBuilder().append(activity.httpPrefix).append("index.html").toString();
            activity.showRemoteUiPage();
        } else if (urlStr.startsWith(activity.httpsPrefix) && isDownload) {
            activity.currentUrl = new StringBuilder().append(activity.httpsPrefix).append("index.html").toString();
            activity.showRemoteUiPage();
        } else {
            // Same-host pages stay in the WebView except paths ending in ".der" or "temp.html",
            // which, like other-host URLs, are handed to an external app.
            if ((urlStr.startsWith(activity.httpPrefix) || urlStr.startsWith(activity.httpsPrefix))
                    && !path.endsWith(".der") && !path.endsWith("temp.html")) {
                return false;
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.openIntent(intent, "LaunchBrowser");
            } catch (ActivityNotFoundException e) {
                activity.showBrowserError();
            }
        }
        return true;
    }

    /**
     * Looks up the current dialog by the shared tag; dismissAllowingStateLoss lets this run even
     * after the activity state is saved. With no tagged fragment, or one that is not a
     * DialogFragment, nothing happens.
     */
    public final void dismissDialog() {
        final Fragment oldFragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (oldFragment instanceof DialogFragment) {
            ((DialogFragment) oldFragment).dismissAllowingStateLoss();
        }
    }

    public final void showBrowserError() {
        dismissDialog();

        DialogFragment dialogFragment = new BrowserErrorDialog();
        try {
            dialogFragment.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ignored) {
            // pass
        }
    }

    /**
     * currentUrl must already be set, since the dialog copies it into its arguments.
     */
    public final void showRemoteUiPage() {
        dismissDialog();

        DialogFragment dialogFragment = OpenRemoteUiDialog.newInstance(currentUrl);
        try {
            dialogFragment.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // pass
        }
    }

    /**
     * Private, yet SelfSignedCertDialog calls it, which nesting inside this class allows.
     */
    private void showRemoteUiLoadingDialog() {
        dismissDialog();

        DialogFragment dialogFragment = new RemoteUiLoadingDialog();
        try {
            dialogFragment.show(this.getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // pass
        }
    }

    /**
     * Hides the WebView while a page loads and shows it once loading succeeds; load errors set
     * hasError and replace any dialog with ErrorFinishDialog.
     */
    private final class RemoteUiWebViewClient extends WebViewClient {
        // True if error during page loading.
        public boolean hasError = false;

        @Override
        public void onPageStarted(WebView view, String urlStr, Bitmap icon) {
            super.onPageStarted(view, urlStr, icon);
            // The loading view is also hidden, so at page start only the loading dialog, if shown,
            // is visible.
            webView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Nothing in this class clears hasError, so every page that finishes after the first
            // error takes this branch and the WebView stays hidden.
            if (hasError) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                // Closes the loading dialog, or whichever dialog holds the shared tag.
                dismissDialog();
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus(View.FOCUS_DOWN);
            }
        }

        /**
         * Both URL overrides pass the URL to handleUrlNavigation and return its result.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            return handleUrlNavigation(RemoteUiActivity.this, String.valueOf(request.getUrl()));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlNavigation(RemoteUiActivity.this, url);
        }

        /**
         * This variant handles every reported error; the request-based variant below ignores
         * errors of subresources.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hasError = true;

            dismissDialog();

            DialogFragment dialogFragment = new ErrorFinishDialog();
            try {
                dialogFragment.show(getSupportFragmentManager(), "dialog");
            } catch (IllegalStateException ignored) {
                // pass
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only errors of the main frame are handled.
            if (request.isForMainFrame()) {
                hasError = true;

                dismissDialog();

                DialogFragment dialogFragment = new ErrorFinishDialog();
                try {
                    dialogFragment.show(getSupportFragmentManager(), "dialog");
                } catch (IllegalStateException ignored) {
                    // pass
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Read fresh on each error, so an agreement given after onCreate takes effect without
            // restarting.
            boolean isCertAgreement = certAgreementPrefs.preferences.getBoolean("keySelfSignedCertificateAgreement", false);
            if (isCertAgreement && isRemoteUiHost(error.getUrl())) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }

        private boolean isRemoteUiHost(String url) {
            // A missing URL on either side counts as a different host, which leads to cancel.
            if (url == null || remoteUiUrl == null) {
                return false;
            }
            final String authority = Uri.parse(url).getAuthority();
            final String remoteUiAuthority = Uri.parse(remoteUiUrl).getAuthority();
            // The comparison ignores case but includes the port, so "host:8080" does not match
            // "host".
            return authority != null && authority.equalsIgnoreCase(remoteUiAuthority);
        }
    }

    /**
     * Agree stores the flag, shows the loading dialog and loads the remote UI URL; disagree
     * finishes the activity. Tapping the text replaces this dialog with BrowserLaunchDialog, whose
     * OK button brings this dialog back.
     */
    public static class SelfSignedCertDialog extends NonCancelableDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_self_signed_cert, null);

            TextView webRemoteUiText = layout.findViewById(R.id.about_web_remote_ui_text);
            webRemoteUiText.setOnClickListener(v -> {
                if (getActivity() != null) {
                    RemoteUiActivity activity = (RemoteUiActivity) getActivity();
                    activity.showBrowserLaunchDialog();
                }
            });
            return builder.setTitle(R.string.message_title_caution)
                    .setPositiveButton(R.string.agree, (dialogInterface, i) -> {
                        if (getActivity() != null) {
                            RemoteUiActivity activity = (RemoteUiActivity) getActivity();
                            // Stored before loading so that SSL errors during this first load
                            // already see the agreement and proceed.
                            activity.certAgreementPrefs.put(true, "keySelfSignedCertificateAgreement");
                            activity.showRemoteUiLoadingDialog();
                            activity.webView.loadUrl(activity.remoteUiUrl);
                        }
                    })
                    .setNegativeButton(R.string.disagree, (dialogInterface, i) -> {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    })
                    .setView(layout).create();
        }
    }

    /**
     * Offers the remote UI in an external browser: tapping the text builds an http URL from the
     * selected printer's IP address and getRemoteUiUrlParts(7), and OK returns to the certificate
     * dialog.
     */
    public static class BrowserLaunchDialog extends NonCancelableDialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_web_remote_ui_launch, null);

            TextView webRemoteUiText = layout.findViewById(R.id.web_remote_ui_text);
            webRemoteUiText.setOnClickListener(v -> {
                if (getActivity() != null) {
                    RemoteUiActivity activity = (RemoteUiActivity) getActivity();
                    // The selected printer from the activity's repository is cast to PrinterDevice
                    // to reach its IP address and URL parts.
                    PrinterDevice printer = (PrinterDevice) activity.printerRepository.getSelectedPrinter();
                    String uri = printer.getRemoteUiUrlParts(7);
                    uri = "http://" + printer.getIpAddress() + "/" + uri;
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    try {
                        activity.openIntent(intent, "LaunchBrowser");
                    } catch (ActivityNotFoundException e) {
                        // If no app can open the URL, the browser-error dialog replaces this one.
                        activity.showBrowserError();
                    }
                }
            });
            return builder.setTitle(R.string.message_title_web_remote_ui)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                        if (getActivity() != null) {
                            RemoteUiActivity activity = (RemoteUiActivity) getActivity();
                            activity.showSelfSignedCertDialog();
                        }
                    })
                    .setView(layout).create();
        }
    }

    /**
     * Shown while the remote UI loads; onPageFinished dismisses it on success, an error replaces
     * it, and Cancel finishes the activity.
     */
    public static class RemoteUiLoadingDialog extends NonCancelableDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.remote_ui_loading));
            dialog.setIndeterminate(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel),
                    (dialog1, which) -> getActivity().finish());
            return dialog;
        }
    }

    /**
     * Shown on a load error; OK finishes the activity, leaving the screen.
     */
    public static class ErrorFinishDialog extends NonCancelableDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity()).setMessage(R.string.valid_connect_access_network_not_found)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }).create();
        }
    }

    /**
     * Shown when no app can open a URL; OK finishes the activity as well.
     */
    public static class BrowserErrorDialog extends NonCancelableDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity()).setMessage(R.string.com_msg_no_web_browser_available)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }).create();
        }
    }

    /**
     * Asks whether to open the remote UI index page externally; Open hands the URL to
     * OpenUrlClickListener and Cancel only closes the dialog.
     */
    public static class OpenRemoteUiDialog extends NonCancelableDialogFragment {
        private static final String KEY_REMOTE_UI_URI = "KEY_REMOTE_UI_URI";

        /**
         * The URL is carried in the arguments bundle so it is still available when the fragment is
         * recreated.
         */
        public static OpenRemoteUiDialog newInstance(String currentUrl) {
            Bundle args = new Bundle();
            args.putString(KEY_REMOTE_UI_URI, currentUrl);

            OpenRemoteUiDialog dialog = new OpenRemoteUiDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The superclass's dialog is discarded; only the one built below is returned.
            super.onCreateDialog(savedInstanceState);
            final Uri uri = Uri.parse(getArguments().getString(KEY_REMOTE_UI_URI));
            final RemoteUiActivity activity = (RemoteUiActivity) getActivity();
            return new AlertDialogBuilder(activity)
                    .setMessage(R.string.open_remote_ui_url)
                    .setPositiveButton(R.string.open, new OpenUrlClickListener(activity, uri))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
}
