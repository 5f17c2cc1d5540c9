/*
 * Hosts a WebView that loads the remote UI address passed in SessionState.remoteUiUrl, and shows
 * an error dialog when there is no address or no view. The http and https roots of that address
 * are kept for RemoteUiWebViewClient, which loads links under them in the view and sends other
 * links out. The dialog's listener calls onBackKey to return to the previous screen.
 */
package app.remote.ui;

import app.blocking.BlockKeyManager;
import app.dialog.ConfirmDialog;
import app.network.SessionState;

import app.dialogbase.BaseDialogFragment;

import l7.ScreenRouter;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public class RemoteUiFragment extends BaseFragment {

    /**
     * Found in the activity's layout in onActivityCreated, not in this fragment's own view; it is
     * null after onDestroyView.
     */
    @Nullable
    public WebView webView = null;

    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both roots stay null when the address has no authority, and RemoteUiWebViewClient then loads
     * every link in the view.
     */
    @Nullable
    public String baseUrl = null;
    public String secureBaseUrl = null;

    @Override
    @NonNull
    public final ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.REMOTE_UI;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        boolean z = false;
        if (getActivity() != null) {
            this.webView = (WebView) getActivity().findViewById(R.id.remote_ui_web_view);
            // The address is read once and cleared at once, so a later creation of this screen
            // does not reuse it.
            String webView = SessionState.remoteUiUrl;
            SessionState.remoteUiUrl = null;
            if (this.webView != null && webView != null) {
                z = true;
            }
            if (z) {
                String authority = Uri.parse(webView).getAuthority();
                if (authority != null) {
                    this.baseUrl = "http://" + authority;
                    this.secureBaseUrl = "https://" + authority;
                }
                CNMLACmnLog.outObjectInfo(2, this, "initializeWebView", "WebView設定開始");
                this.webView.setFocusable(true);
                this.webView.setFocusableInTouchMode(true);
                // 130 is View.FOCUS_DOWN, and the 2 passed below is View.OVER_SCROLL_NEVER.
                this.webView.requestFocus(130);
                this.webView.setOverScrollMode(2);
                this.webView.getSettings().setLoadWithOverviewMode(true);
                this.webView.getSettings().setUseWideViewPort(true);
                this.webView.getSettings().setJavaScriptEnabled(true);
                this.webView.getSettings().setBuiltInZoomControls(true);
                this.webView.getSettings().setDisplayZoomControls(false);
                this.webView.getSettings().setDomStorageEnabled(true);
                this.webView.setWebChromeClient(new WebChromeClient());
                this.webView.setWebViewClient(new RemoteUiWebViewClient(this));
                this.webView.loadUrl(webView);
            }
        }
        // With no view or address, the error dialog is posted 500 ms later through
        // ErrorDialogRunnable when SessionState.pendingActive is set, and shown at once otherwise.
        if (!z) {
            if (SessionState.pendingActive) {
                SessionState.pendingActive = false;
                this.handler.postDelayed(new ErrorDialogRunnable(this), 500L);
            } else {
                FragmentManager activityFragmentManager = getActivityFragmentManager();
                if (activityFragmentManager != null && activityFragmentManager.findFragmentByTag("REMOTE_UI_ERROR_TAG") == null) {
                    ConfirmDialog.newWithMessageIds(new RemoteUiDialogListener(), R.string.n5028_prtmsg, R.string.n5029_prtmsg, 0, true).showDialog(activityFragmentManager, "REMOTE_UI_ERROR_TAG");
                }
            }
        }
        // Cleared on every path, so later errors skip the extra delay unless the flag is set
        // again.
        SessionState.pendingActive = false;
    }

    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // While mClickedFlg is set the key is consumed and the screen stays.
        if (this.mClickedFlg) {
            return true;
        }
        boolean switchFragment = switchFragment(ScreenRouter.ScreenNavigator.previousScreen);
        BlockKeyManager.removeBlockKey("remoteUi");
        return switchFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Android requires this call before any WebView is created, so it runs in onCreate ahead
        // of the view.
        WebView.enableSlowWholeDocumentDraw();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.remote_ui_activity, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        WebView webView = this.webView;
        if (webView != null) {
            // The clients and the touch listener are cleared before destroy so no more callbacks
            // reach this fragment through them.
            webView.stopLoading();
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            this.webView.setOnTouchListener(null);
            this.webView.clearCache(true);
            this.webView.removeAllViews();
            this.webView.clearHistory();
            unregisterForContextMenu(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     * An inner class, so closing the dialog with any result can call the enclosing fragment's
     * onBackKey.
     */
    public final class RemoteUiDialogListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        @Override // app.dialog.ConfirmDialog.ResultListener
        public final void onDialogOpened(@NonNull String str, @NonNull AlertDialog alertDialog) {
            CNMLACmnLog.outObjectInfo(2, this, "onOpenDialog", "[REMOTE UI]AlertDialog Open");
        }

        @Override // app.dialog.ConfirmDialog.ResultListener
        public final void onDialogClosed(int i, @NonNull String str) {
            RemoteUiFragment.this.onBackKey();
        }
    }
}
