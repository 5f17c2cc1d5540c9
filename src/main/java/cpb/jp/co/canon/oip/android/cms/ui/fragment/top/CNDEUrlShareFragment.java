/*
 * Loads a shared URL into a WebView created at runtime, shows a progress dialog while it loads,
 * and turns setup failures into an error dialog that ends the screen. onCreate locks tablet
 * orientation to the current one. onActivityCreated builds the WebView and shows progress, or the
 * wait view and a delayed message when AppContextHolder.pendingError is set. A timer thread then
 * applies any system proxy before posting WebView setup and the load back to the main looper.
 * resetState, called from beforeSwitchFragment and when the error dialog opens, clears the shared
 * URL, capture request, progress dialog and timer.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.top;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Proxy;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import analytics.Analytics;
import capture.WebViewCaptureRequest;
import j8.AppContextHolder;
import app.PrintFlags;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import dialoglistener.BaseDialogListener;
import n7.DialogShower;
import fragmenthelper.DelayedErrorRunnable;
import fragmenthelper.ProcessingTimerTask;
import l7.ScreenRouter;
import device.status.ProxyUtil;
import util.ViewUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Webページ印刷の処理
 *
 */
@SuppressWarnings("checkstyle:ClassDataAbstractionCoupling")
public class CNDEUrlShareFragment extends CNDEBaseFragment
        implements WebViewCaptureRequest.CaptureListener {

    /**
     * Each name is passed to removeJavascriptInterface before the page loads.
     */
    public static final String[] JS_INTERFACE_NAMES = {
            "accessibility", "accessibilityTraversal", "searchBoxJavaBridge_"};
    /**
     * Wait overlay shown while the progress message is delayed; hidden once either dialog appears
     * or the fragment is destroyed.
     */
    @Nullable
    public ViewGroup waitView;
    @Nullable
    public WebViewCaptureRequest captureRequest;
    /**
     * progressDialog is the dialog fragment. alertDialog is the AlertDialog that fragment reports
     * when shown; setProgressMessage updates it, and resetState clears both together.
     */
    @Nullable
    public CNDEProgressDialog progressDialog = null;
    @Nullable
    public AlertDialog alertDialog = null;
    @Nullable
    public WebView webView = null;
    /**
     * NONE until loadUrl is called, PAGE_LOADING after it, ERROR once an error dialog is actually
     * created; resetState returns it to NONE.
     */
    @NonNull
    public LoadState loadState = LoadState.NONE;
    /**
     * The proxy timer thread posts WebView setup here because WebView calls must run on the UI
     * thread; delayed error runnables run here too.
     */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One-shot timer delivering the delayed progress message; cancelTimer stops and clears it.
     */
    @Nullable
    public Timer timer = null;

    /**
     * 処理中ダイアログのメッセージを更新する。
     *
     * @param fragment 対象のフラグメント
     * @param message 表示するメッセージ
     */
    public static void setProgressMessage(CNDEUrlShareFragment fragment, String message) {
        // Before the progress dialog has been shown, or after resetState, alertDialog is null and
        // the call does nothing.
        AlertDialog dialog = fragment.alertDialog;
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    @Override
    public boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();
        // Resetting first means the next share starts from NONE with no URL, dialog or timer left
        // over. The orientation lock taken in onCreate is then released on tablets.
        resetState();
        // 画面の向きの固定を解除する。
        if (MainActivity.isTablet() && getActivity() != null) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            );
        }
        PrintFlags.instance.reset();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        waitView = getActivity().findViewById(R.id.urlShare_include_wait);
        ViewGroup viewGroup = getActivity().findViewById(R.id.urlShare_under_frame);

        if (AppContextHolder.context != null && viewGroup != null) {
            // Built with the application context held in AppContextHolder and added to the frame
            // at runtime; its onDraw only calls super.
            WebView wv = new WebView(AppContextHolder.context) {

                @Override
                public void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                }
            };
            webView = wv;
            viewGroup.addView(webView);

            String processingStr = getString(R.string.gl_ProgressPercentage);
            // The percentage string is formatted with 0 and placed on a second line under the
            // processing text, giving the initial progress message.
            String fmtMessage = String.format(processingStr, 0);
            fmtMessage = getString(R.string.gl_Processing) + "\n" + fmtMessage;
            // With pendingError set, the wait view shows first and the message is handed to
            // ProcessingTimerTask 500 ms later; any earlier timer is cancelled so only one is
            // pending. Otherwise the progress dialog opens at once.
            if(AppContextHolder.pendingError) {
                settingViewWait(View.VISIBLE);
                AppContextHolder.pendingError = false;
                cancelTimer();
                timer = new Timer();
                timer.schedule(new ProcessingTimerTask(this, fmtMessage), 500);
            } else {
                showProgressDialog(fmtMessage);
            }
            // プロキシ設定を行う。
            final Timer proxyTimer = new Timer();
            proxyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    String proxyHost
                        = ProxyUtil.proxyHost("https://www.google.com/");
                    String proxyPort
                        = ProxyUtil.proxyPortNumber("https://www.google.com/");
                    // The JVM proxy properties are set only when both host and port were found;
                    // otherwise the load proceeds with no proxy change.
                    if (AppContextHolder.context != null && !CNMLJCmnUtil.isEmpty(proxyHost)
                        && !CNMLJCmnUtil.isEmpty(proxyPort)) {
                        Context context = AppContextHolder.context;
                        // Synchronized on the class, so two instances cannot interleave writes to
                        // the process-wide system properties.
                        synchronized (CNDEUrlShareFragment.class) {
                            System.setProperty("http.proxyHost", proxyHost);
                            System.setProperty("http.proxyPort", proxyPort);
                            System.setProperty("https.proxyHost", proxyHost);
                            System.setProperty("https.proxyPort", proxyPort);
                            int proxyPortNumber = Integer.parseInt(proxyPort);
                            // Reflection reaches the application's LoadedApk and its receivers
                            // map, a map of maps whose inner keys are receiver objects. For each
                            // receiver whose class name contains ProxyChangeListener, onReceive is
                            // called directly with a PROXY_CHANGE_ACTION intent carrying a
                            // ProxyInfo, built from the host and port, under the extra "proxy".
                            // Those listeners learn the new proxy without a system broadcast.
                            try {
                                // LoadedApkのmReceivers（登録済みBroadcastReceiver）を取得
                                Class<?> pApplication  =
                                        Class.forName("android.app.Application");
                                Field mLoadedApkField  =
                                        pApplication.getDeclaredField("mLoadedApk");
                                mLoadedApkField.setAccessible(true);
                                Object stMLoadedApkObj =
                                        mLoadedApkField.get(context);
                                Class<?> pLoadedApk    =
                                        Class.forName("android.app.LoadedApk");
                                Field mReceiversField  =
                                        pLoadedApk.getDeclaredField("mReceivers");
                                mReceiversField.setAccessible(true);
                                ArrayMap<?, ?> mReceivers  =
                                        (ArrayMap<?, ?>) mReceiversField.get(stMLoadedApkObj);
                                for (Object value : mReceivers.values()) {
                                    for (Object receiver : ((ArrayMap<?, ?>) value).keySet()) {
                                        Class<?> rclazz = receiver.getClass();
                                        // ProxyChangeListenerにプロキシ変更を通知する
                                        if (rclazz.getName().contains("ProxyChangeListener")) {
                                            Method onReceiveMethod  =   rclazz.getDeclaredMethod(
                                                    "onReceive",
                                                    Context.class,
                                                    Intent.class);
                                            Intent intent  =
                                                    new Intent(Proxy.PROXY_CHANGE_ACTION);
                                            Class<?> ProxyInfo = Class.forName(
                                                    "android.net.ProxyInfo");
                                            Constructor<?> ProxyInfoConstructor
                                                    = ProxyInfo.getConstructor(
                                                    String.class,
                                                    int.class,
                                                    String.class);
                                            ProxyInfoConstructor.setAccessible(true);
                                            Object proxyInfo =
                                                    ProxyInfoConstructor.newInstance(
                                                            proxyHost,
                                                            proxyPortNumber,
                                                            null);
                                            intent.putExtra("proxy", (Parcelable) proxyInfo);
                                            onReceiveMethod.invoke(receiver, context, intent);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // A reflection failure is only logged; the page load below is
                                // still posted.
                                CNMLACmnLog.out(ex);
                            }
                        }
                    }
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The URL is read but not cleared here; resetState clears it. The null
                            // checks cover a fragment destroyed, or a URL reset, while the proxy
                            // step ran.
                            final String scanUrl = AppContextHolder.shareUrl;
                            if (webView != null && scanUrl != null) {
                                CNMLACmnLog.outObjectInfo(2,
                                        CNDEUrlShareFragment.this, "make_web",
                                        "[URL Share]WebView設定開始");
                                // 既定のJavaScriptインターフェースを削除する
                                for (String name : JS_INTERFACE_NAMES) {
                                    webView.removeJavascriptInterface(name);
                                }
                                // Clicks and long clicks are disabled on the view, file access is
                                // off, and JavaScript and DOM storage are on; wide viewport with
                                // overview mode fits the page width.
                                webView.setLongClickable(false);
                                webView.setClickable(false);
                                WebSettings settings = webView.getSettings();
                                settings.setJavaScriptEnabled(true);
                                settings.setBlockNetworkImage(false);
                                settings.setLoadsImagesAutomatically(true);
                                settings.setAllowFileAccess(false);
                                settings.setLoadWithOverviewMode(true);
                                settings.setUseWideViewPort(true);
                                settings.setDomStorageEnabled(true);

                                // スクロールバーを非表示にする。
                                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                                webView.setVerticalScrollBarEnabled(false);
                                webView.setHorizontalScrollBarEnabled(false);

                                // WebViewClientのセット
                                webView.setWebViewClient(
                                        new UrlShareWebViewClient(CNDEUrlShareFragment.this));
                                // WebChromeClientのセット
                                webView.setWebChromeClient(
                                        new UrlShareWebChromeClient(CNDEUrlShareFragment.this));

                                // URLのロード処理
                                if (webView != null) {
                                    // Webから読み込むURLの指定
                                    webView.loadUrl(scanUrl);
                                    // Recorded right after loadUrl and included in the load log
                                    // message.
                                    loadState = LoadState.PAGE_LOADING;
                                    CNMLACmnLog.outObjectInfo(2,
                                            CNDEUrlShareFragment.this, "make_web",
                                            "[URL Share]WebViewロード開始 status:" + loadState);
                                }
                            }
                        }
                    });
                    // Cancelling from inside the task ends this one-shot timer's thread once the
                    // load has been posted.
                    proxyTimer.cancel();

                }
            }, 100);

        } else if (AppContextHolder.pendingError) {
            // Setup failed for lack of a context or frame. With pendingError, the wait view shows
            // and DelayedErrorRunnable raises the error about 500 ms later; without it, the error
            // dialog opens now.
            settingViewWait(View.VISIBLE);
            AppContextHolder.pendingError = false;
            handler.postDelayed(new DelayedErrorRunnable(this,
                    "URL_SHARE_ERROR_TAG",
                    R.string.ms_CreateBrowserImageError,
                    R.string.gl_Ok, 0), 500L);
        } else {
            showErrorDialog("URL_SHARE_ERROR_TAG",
                    R.string.ms_CreateBrowserImageError,
                    R.string.gl_Ok, 0);
        }
        // Cleared on every path, so the flag affects only this setup.
        AppContextHolder.pendingError = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ドキュメント全体の描画を有効にする。
        WebView.enableSlowWholeDocumentDraw();
        // 現在の画面の向きに固定する。
        if (MainActivity.isTablet()
                && AppContextHolder.context != null && getActivity() != null) {
            int rotation;
            int selection;
            Display display;
            int fixedOrientation;
            Context context = AppContextHolder.context;
            // From Android R the display comes from the activity, whose getDisplay can throw
            // UnsupportedOperationException; before R a helper returns the default display. A null
            // display skips the lock.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (getActivity() != null) {
                    try {
                        display = getActivity().getDisplay();
                    } catch (UnsupportedOperationException e) {
                        CNMLACmnLog.out(e);
                        display = null;
                    }
                } else {
                    display = null;
                }
            } else {
                display = ViewUtil.getDefaultDisplay(context);
            }
            if (display != null && AppContextHolder.context.getResources() != null
                    && AppContextHolder.context.getResources().getConfiguration() != null) {
                rotation = display.getRotation();
                selection = AppContextHolder.context.getResources().getConfiguration().orientation;
                CNMLACmnLog.outObjectMethod(3,
                        this, "lockOrientation", "rotation: " + rotation);
                CNMLACmnLog.outObjectMethod(3,
                        this, "lockOrientation", "currentOrientation: " + selection);
                // The lock keeps the current orientation, reversal included. Landscape with
                // rotation 0 or 90 locks landscape, otherwise reverse landscape. Portrait with
                // rotation 0 or 270 locks portrait, otherwise reverse portrait, so a portrait
                // tablet at rotation 180 stays upside down. Any other orientation value falls back
                // to landscape.
                if (selection == Configuration.ORIENTATION_LANDSCAPE) {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                        fixedOrientation  = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        fixedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                } else if (selection == Configuration.ORIENTATION_PORTRAIT) {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                        fixedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        fixedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }
                } else {
                    fixedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                CNMLACmnLog.outObjectMethod(3,
                        this, "lockOrientation", "orientation: " + fixedOrientation);
                getActivity().setRequestedOrientation(fixedOrientation);
            }
        }
        // Print flags are reset on entry as well as in beforeSwitchFragment.
        PrintFlags.instance.reset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.url_share_container, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The wait view is hidden first. The WebView is then detached from its clients, cleared
        // and destroyed, and the field is nulled so the posted load step skips it.
        settingViewWait(View.INVISIBLE);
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
        // Url印刷のログ送信
        Analytics.logEvent("webCapture");
    }

    /**
     * <p>エラーダイアログを表示する。</p>
     *
     * @param title ダイアログのタグ
     * @param message メッセージ
     * @param firstButton 1つ目のボタン
     * @param secondButton 2つ目のボタン
     */
    public final void showErrorDialog(@NonNull final String title, final int message,
                                 final int firstButton, final int secondButton) {
        FragmentManager manager = ScreenRouter.instance.currentFragmentManager();
        // One dialog per tag. loadState becomes ERROR only when a dialog is actually created; its
        // listener then resets state on show and finishes the fragment on dismiss.
        if (manager != null && manager.findFragmentByTag(title) == null) {
            loadState = LoadState.ERROR;
            CNDEAlertDialog alertFragment = CNDEAlertDialog.newInstanceById(
                    new UrlShareErrorListener(), message,
                    firstButton,secondButton, true);
            DialogShower.show(manager, alertFragment, title);
        }
    }

    /**
     * <p>処理中ダイアログ表示する。</p>
     *
     * @param message 処理中にするメッセージ
     */
    public final void showProgressDialog(@NonNull String message) {
        final FragmentManager manager = ScreenRouter.instance.currentFragmentManager();
        // Skipped when a fragment with the processing tag already exists, so only one progress
        // dialog is open.
        if (manager != null && manager.findFragmentByTag("URL_SHARE_PROCESSING_TAG") == null) {
            this.progressDialog = CNDEProgressDialog.newInstance(
                    new UrlShareProgressListener(), null, message,
                    this.getString(R.string.gl_Cancel), 100, true, true);
            this.progressDialog.addFragmentAllowingStateLoss(
                    manager, "URL_SHARE_PROCESSING_TAG");
        }
    }

    /**
     * With no timer this does nothing, so it can be called from any path.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 待ち時間表示領域設定
     *
     * @param visibility 表示・非表示
     */
    public final void settingViewWait(int visibility) {
        if (waitView != null) {
            waitView.setVisibility(visibility);
        }
    }

    /**
     * 設定保持データの初期化
     */
    public final void resetState() {
        // URL Share情報
        AppContextHolder.shareUrl = null;
        // 画面読み込み状態変数の初期化
        loadState = LoadState.NONE;
        // キャプチャ処理が動作中の場合
        if (captureRequest != null) {
            // キャプチャ処理のリスナーを解除する
            captureRequest.captureListener = null;
            // 実行中のキャプチャ処理をキャンセル
            CNMLOperationManager.cancelOperations(
                    "WebViewCaptureRequest", false);
            // キャプチャ処理を解放する
            captureRequest = null;
        }
        // UrlShare処理中ダイアログの解放
        if (progressDialog != null) {
            // The progress dialog is dismissed through its Dialog. alertDialog is cleared with it,
            // so setProgressMessage stops updating a dismissed dialog; capture listener removal
            // and cancellation happen before this.
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            progressDialog = null;
            alertDialog = null;
        }
        // Cancelled last, so a pending delayed progress message is dropped too.
        cancelTimer();
    }

    // WebView ロード状態
    public enum LoadState {
        /**
         * Set to PAGE_LOADING in the posted load step and to ERROR in showErrorDialog.
         */
        NONE,                 // 初期状態
        PAGE_LOADING,         // ロード中
        CAPTURE_PROCESS,      // キャプチャ実行中
        ERROR                 // エラーダイアログ表示中
    }

    /**
     * Error dialog callbacks: showing the dialog resets state and hides the wait view; dismissing
     * it calls CNMLPathUtil.clearFiles(8, false) and finishes the fragment.
     */
    public class UrlShareErrorListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        /**
         * <p>dialog表示コールバック</p>
         * 保持データを初期化し、待機表示を非表示にする。
         *
         * @param tag ダイアログタグ
         * @param dialog ダイアログ
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            CNMLACmnLog.outObjectInfo(2, this, "onOpenDialog",
                    "[URL Share]AlertDialogOpen status:" + loadState);
            resetState();
            if (waitView != null) {
                waitView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * <p>dialog非表示コールバック</p>
         * 保持データのクリア処理・Fragmentの終了を行う。
         *
         * @param tag  ダイアログタグ
         * @param dialogResult ダイアログ処理結果
         */
        @Override
        public void onDialogDismissed(String tag, int dialogResult) {
            CNMLPathUtil.clearFiles(8, false);
            CNDEUrlShareFragment.this.finish();
        }
    }

    /**
     * Progress dialog callbacks: showing stores the AlertDialog for setProgressMessage and hides
     * the wait view. Cancelling clears files as the error path does and finishes. Dismissal alone
     * does nothing.
     */
    public class UrlShareProgressListener extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener {

        /**
         * <p>dialog表示コールバック</p>
         * ダイアログを保持し、待機表示を非表示にする。
         *
         * @param tag ダイアログタグ
         * @param dialog ダイアログ
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            alertDialog = dialog;
            if (waitView != null) {
                waitView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * <p>dialogキャンセルコールバック</p>
         * 保持データをクリアし、Fragmentを終了する。
         *
         * @param tag  ダイアログタグ
         */
        @Override
        public void onDialogCancelled(String tag) {
            CNMLPathUtil.clearFiles(8, false);
            CNDEUrlShareFragment.this.finish();
        }

        @Override
        public void onDialogDismissed(String tag, int dialogResult) {
            // 処理なし
        }
    }

}
