/*
 * Shows a remote UI web page inside a WebView and turns any setup failure into an error dialog
 * that leads back to the previous screen. onActivityCreated takes the one-shot URL from
 * AppContextHolder, configures the WebView and loads it. If the activity, the WebView or the URL
 * is missing, it shows the error dialog instead, 500 ms later when AppContextHolder.pendingError
 * is set. Dismissing that dialog calls onBackKey, which switches to ScreenRouter's previous
 * screen, and onDestroy tears the WebView down.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.top;

import android.app.AlertDialog;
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

import analytics.Analytics;
import j8.AppContextHolder;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import dialoglistener.BaseDialogListener;
import n7.DialogShower;
import fragmenthelper.FragmentWebViewClient;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * <p>This is a class about the dialog of the remoteUi</p>
 */
public class CNDERemoteUiFragment extends CNDEBaseFragment {

    // WebView
    @Nullable
    public WebView webView = null;

    // デフォルトフラグ
    public static final int DEFAULT_FLAG = 0;
    /**
     * Bound to the main looper, so the delayed error-dialog runnable runs on the UI thread.
     */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Return a screen type.
     *
     * @return Screen type
     */
    @Override
    public ScreenType getFragmentType() {
        return ScreenType.REMOTE_UI;
    }

    /**
     * <p>WebViewを初期化する。</p>
     *
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // WebViewの初期化
        boolean resetFlag = false;
        // resetFlag becomes true only when there is an activity, and drops back to false when the
        // WebView or the URL is missing; a false value at the end brings up the error dialog.
        if (getActivity() != null) {
            resetFlag = true;
        }

        if (resetFlag) {
            webView = getActivity().
                    findViewById(R.id.remote_ui_webView);
            // RemoteUIのURLを取得する。
            final String scanUrl = AppContextHolder.remoteUiUrl;
            // The URL is consumed here: once cleared, a later onActivityCreated with no fresh URL
            // finds null and shows the error dialog instead of reloading the old page.
            AppContextHolder.remoteUiUrl = null;

            if (webView == null || scanUrl == null) {
                resetFlag = false;
            }

            if (resetFlag) {
                CNMLACmnLog.outObjectInfo(2,
                        this, "initializeWebView", "WebView設定開始");

                // Focus is requested downward so the WebView takes key input. Wide viewport plus
                // overview mode fits the page to the screen width, and pinch zoom stays on while
                // the on-screen zoom buttons are hidden.
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                webView.requestFocus(View.FOCUS_DOWN);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setDomStorageEnabled(true);

                WebChromeClient client = new WebChromeClient();
                webView.setWebChromeClient(client);

                // WebViewClientのセット
                FragmentWebViewClient fragmentClient = new FragmentWebViewClient(this);
                webView.setWebViewClient(fragmentClient);

                // Webから読み込むURLの指定
                webView.loadUrl(scanUrl);
            }
        }
        // The current pendingError value becomes the delay argument: true posts the dialog 500 ms
        // later, false shows it now.
        if (!resetFlag) {
            showErrorDialogDelayed("REMOTE_UI_ERROR_TAG",
                    R.string.ms_CreateBrowserImageError,
                    R.string.gl_Ok, DEFAULT_FLAG, AppContextHolder.pendingError);
        }
        // Cleared on every path, so the flag affects only this one setup.
        AppContextHolder.pendingError = false;
    }

    /**
     * <p>戻るキー押下時の処理。前の画面に戻る。</p>
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // While mClickedFlg is set, the key is consumed with no screen switch, so repeated presses
        // cannot navigate twice.
        if (mClickedFlg) {
            return true;
        }
        // The switch is requested first and its result returned after the analytics event is
        // logged.
        boolean ret = switchFragment(ScreenRouter.instance.previousScreen);
        Analytics.logEvent("remoteUi");
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ドキュメント全体の描画を有効にする。
        WebView.enableSlowWholeDocumentDraw();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.remote_ui, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clients and listeners are detached and cache and history dropped before destroy();
        // nulling the field keeps later code from touching a destroyed view.
        if (webView != null) {
            // WebViewのリソースをすべて解放する。
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setOnTouchListener(null);
            webView.clearCache(true);
            webView.removeAllViews();
            webView.clearHistory();
            this.unregisterForContextMenu(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * <p>エラーダイアログを表示する。</p>
     *
     * @param title ダイアログのタグ
     * @param message メッセージ
     * @param firstButton 1つ目のボタン
     * @param secondButton 2つ目のボタン
     */
    public final void showErrorDialog(
            @NonNull final String title, final int message,
            final int firstButton, final int secondButton) {
        FragmentManager manager = ScreenRouter.instance.currentFragmentManager();
        // A fragment already registered under the same tag blocks a second dialog, so repeated
        // errors show only one. Nothing is shown when ScreenRouter has no current FragmentManager.
        if (manager != null && manager.findFragmentByTag(title) == null) {
            CNDEAlertDialog alertFragment = CNDEAlertDialog.newInstanceById(
                    new RemoteUiDialogListener(), message,
                    firstButton, secondButton, true);
            DialogShower.show(manager, alertFragment, title);
        }
    }

    /**
     * エラーダイアログを表示する。
     *
     * @param title ダイアログのタグ
     * @param messageId メッセージ
     * @param button1Id ボタンテキストID1
     * @param button2Id ボタンテキストID2
     * @param delay true : 遅延あり / false : 遅延なし
     */
    public final void showErrorDialogDelayed(@NonNull final String title, final int messageId,
                                        final int button1Id, final int button2Id, boolean delay) {
        // Example: pendingError true clears the flag and shows the dialog about 500 ms later on
        // the main looper; false shows it immediately.
        if (delay) {
            AppContextHolder.pendingError = false;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(title, messageId, button1Id, button2Id);
                }
            }, 500L);
        } else {
            showErrorDialog(title, messageId, button1Id, button2Id);
        }
    }

    /**
     * Callbacks for the error dialog: opening only logs, and any dismissal, whatever the result,
     * leaves the screen through onBackKey.
     */
    public class RemoteUiDialogListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            CNMLACmnLog.outObjectInfo(2,
                    this, "onOpenDialog", "[REMOTE UI]AlertDialog Open");
        }

        @Override
        public void onDialogDismissed(String tag, int dialogResult) {
            CNDERemoteUiFragment.this.onBackKey();
        }
    }
}
