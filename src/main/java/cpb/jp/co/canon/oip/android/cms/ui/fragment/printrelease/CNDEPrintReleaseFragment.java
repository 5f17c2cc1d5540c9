/*
 * Shows the default device's print-release web page in a WebView, fills its login form with the
 * stored user name and password, and logs the session out when the user leaves. onActivityCreated
 * first builds the address spellings and the logout URL (initRequestInfo), then copies the
 * device's java.net cookies into the WebView store (initCookieInfo), and only then loads the page
 * (initializeWebView). Each time that page finishes loading, injected scripts count its close
 * icons and report back through the "Android" interface; setTitleVisible then shows the toolbar
 * and refills the credentials when the count is zero. The back key, or reaching the device's
 * logout page, sets mLogoutFlag and loads the session logout URL. The next finished page then
 * clears cookies and navigates to DUMMY_VIEW. sInstance lets the JavaScript receiver reach the
 * live fragment between onActivityCreated and onDestroyView.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printrelease;

import app.dialog.SslErrorDialogFragment;
import app.lantedor.CanonDevice;
import app.network.SessionState;
import util.ViewUtil;
import l7.ScreenRouter;
import settings.UserInfo;
import login.LoginState;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.TripleConcat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.R;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;

/**
 * プリントリリース画面の処理を行うクラス。
 *
 */
public class CNDEPrintReleaseFragment extends BaseFragment implements View.OnClickListener{
    // カスタムツールバー
    private Toolbar mToolbar;

    // Webview
    @Nullable
    private WebView mWebView = null;

    // Progressバー
    @Nullable
    private ProgressBar mProgress;

    // WaitView
    @Nullable
    private ViewGroup mViewWait;

    // CNDEPrintReleaseFragmentインスタンス
    @Nullable
    private static CNDEPrintReleaseFragment sInstance = null;

    // ログアウト処理の実行状態
    private boolean mLogoutFlag = false;

    // Handler
    @NonNull
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set from the device's allowsSelfSignedCertificate in initializeWebView and handed to
     * SslErrorDialogFragment.showOrProceed when a certificate error arrives; stays false when the
     * default device is not a CanonDevice.
     */
    private boolean mSSLFlag = false;

    private static final String URI = "https://%s:8443";

    // ログアウト時に指定するUrl。
    @NonNull
    private String mSessionLogoutUri = "";

    // 遷移先Webページが接続しているデバイスへのアクセスURLかをチェックするための定義
    private static final String URI_WEBUI = "https://%s:8443/PPAWeb/index.html";

    /**
     * Spellings of the device host (lowercase, as given, uppercase, with no repeat of the given
     * form) that checkStartsWithUrl inserts into URL templates; while it is empty, no URL matches
     * any template.
     */
    @NonNull
    private final ArrayList<String> mDeviceAddressList = new ArrayList<>();

    /**
     * Template for the device page whose arrival in onPageFinished means the web UI logged the
     * user out, which starts the session logout.
     */
    private static final String URI_LOGOUT = "https://%s:8443/index.htm";

    private static final String URI_SESSION_LOGOUT = "https://%s:8443/logout";

    // ユーザー名を入力項目に設定するスクリプト。
    @NonNull
    private String mIdJavascript = "";

    // パスワードを入力項目に設定するスクリプト。
    @NonNull
    private String mPasswordJavascript = "";

    /**
     * The %s receives an already escaped and double-quoted JavaScript string literal;
     * initRequestInfo copies this into mIdJavascript only when the device has an address.
     */
    private static final String JAVASCRIPT_ID = "javascript:{"
            + "var field=document.login.USERNAME.value=%s;}";

    /**
     * Same scheme as JAVASCRIPT_ID, but for the form's PASSWORD_T field, copied into
     * mPasswordJavascript.
     */
    private static final String JAVASCRIPT_PASSWORD = "javascript:{"
            + "var field=document.login.PASSWORD_T.value=%s;}";


    // JavaScriptインタフェース名
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    /**
     * WebUIにある[閉じる]アイコンの数をAndroid側に通知するスクリプト。
     */
    @NonNull
    private static final String JAVASCRIPT_CHECK_CLOSE_ICON_COUNT =
            "javascript:Android.closeIconCountNotify(getCloseIconCount())";

    /**
     * WebUIにある[閉じる]アイコンの数を取ってくるスクリプト。
     */
    @NonNull
    private static final String JAVASCRIPT_GET_CLOSE_ICON_COUNT =
            "javascript:function getCloseIconCount(){"
                    + "return document.getElementsByClassName('Icon CloseIcon').length;}";

    /**
     * ScreenIdの取得処理
     * <p>PRINT_RELEASEを返します。
     *
     * @return ScreenId PRINT_RELEASE
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.PRINT_RELEASE;
    }

    /**
     * 初期処理
     * <p>ツールバー、プログレスバー、WebViewの初期化を行います。
     *
     * @param savedInstanceState 状態保持データ
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectInfo(2, this,
                "onActivityCreated", " savedInstanceState:" + savedInstanceState);

        // Cleared on entry; onReceivedError later stores a message resource id here before leaving
        // the screen.
        SessionState.pendingCount = 0;

        // Assigned before the activity check, so getInstance returns this fragment even when the
        // early return skips all setup.
        sInstance = this;
        if (getActivity() == null) {
            return;
        }

        // アクションバー表示用のインスタンスを取得
        mToolbar = getActivity().findViewById(R.id.printRelease).findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.title_print_release);
            mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(),
                    R.color.NavigationBarColor));
            mToolbar.setTitleTextColor(ContextCompat.getColor(getActivity(),
                    R.color.TitleTextColor));
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }

        mProgress = getActivity().findViewById(R.id.progressBar);
        mWebView = getActivity().findViewById(R.id.webView);
        mViewWait = getActivity().findViewById(R.id.view_wait);
        // The wait overlay stays up until onPageFinished recognises the print-release page.
        settingViewWait(View.VISIBLE);

        // Order matters: onPageFinished matches URLs against mDeviceAddressList and the logout
        // path loads mSessionLogoutUri, and the cookies must be in place before the first request
        // goes out.
        initRequestInfo();
        initCookieInfo();

        initializeWebView();

        if (mToolbar != null) {
            // The toolbar starts hidden and appears only after the page reports zero close icons.
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 【戻る】ボタン押下処理
     * <p>ログアウトURLを読み込みます。
     *
     * @return 常にtrue
     */
    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // mClickedFlg blocks repeated presses; onPageFinished and onReceivedError also set it
        // while logout or an error is in progress, and it is cleared only when the print-release
        // page finishes.
        if (mClickedFlg) return true;

        mClickedFlg = true;
        settingViewWait(View.VISIBLE);

        // With this flag set, the page that finishes after the logout request clears cookies and
        // navigates to DUMMY_VIEW.
        mLogoutFlag = true;

        if (mWebView != null) {
            mWebView.loadUrl(mSessionLogoutUri);
        }
        super.onBackKey();
        // The key is consumed whatever super.onBackKey returns.
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CNMLACmnLog.outObjectMethod(3, this, "onCreateView");
        return inflater.inflate(R.layout.cnde_print_release, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Resets the shared certificate flag and, for a CanonDevice, marks it NOT_LOGIN and wipes
        // WebView cookies, so a later visit starts with a fresh login.
        ViewUtil.certificateChecked = false;

        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        if (device instanceof CanonDevice) {
            ((CanonDevice)device).loginState = LoginState.NOT_LOGIN;
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }

        destroyWebView();

        // Cleared after the WebView is gone, so a late JavaScript callback finds no fragment and
        // does nothing.
        sInstance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2,this, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /**
     * タイトルバーの表示・非表示を設定する。
     * このメソッドは、WebUIからの通知を受け取ったときにコールされるので、{@link CNDEPrintReleaseJavascriptReceiver#closeIconCountNotify(String)}内で使う。
     * @param visible true: タイトルバーを表示する。 false: タイトルバーを非表示にする。
     */
    public void setTitleVisible(final boolean visible) {
        // Posted to the main looper because the caller runs on the JavaScript bridge thread, and
        // views may only be changed on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CNDEPrintReleaseFragment fragment = CNDEPrintReleaseFragment.this;
                if (visible) {
                    if (getToolbar(fragment) != null) getToolbar(fragment).setVisibility(View.VISIBLE);
                    // Credentials are refilled every time the device's print release page reports
                    // no close icons.
                    String currentUrl = (mWebView != null) ? mWebView.getUrl() : null;
                    // Credentials are injected only while the device's PPAWeb index page is
                    // showing, never into another page.
                    if (currentUrl != null && checkStartsWithUrl(currentUrl, URI_WEBUI)) {
                        refillAuthenticateData(fragment);
                    }
                } else {
                    if (getToolbar(fragment) != null) getToolbar(fragment).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * URLの先頭文字列が、対象の文字列と一致するか調べる。
     *
     * @param targetUrl 調べるURL
     * @param traget 比較対象
     * @return URLの先頭文字列が、対象の文字列と一致する場合:true 一致しない場合:false
     */
    private boolean checkStartsWithUrl(@NonNull String targetUrl, @NonNull String traget) {
        if (mDeviceAddressList.size() > 0) {
            CNMLACmnLog.outObjectInfo(2, this,
                    "checkStartsWithUrl", "targetUrl=" + targetUrl);

            // 接続したデバイスのアドレス(大文字・小文字の違いを含む)ごとに、URLが一致するか確認する。
            Iterator<String> allDeviceAddress = mDeviceAddressList.iterator();
            while (allDeviceAddress.hasNext()) {
                String url = String.format(traget, allDeviceAddress.next());
                CNMLACmnLog.outObjectInfo(2, this,
                        "checkStartsWithUrl", "url=" + url);

                if (targetUrl.startsWith(url)) {
                    CNMLACmnLog.outObjectInfo(2, this,
                            "checkStartsWithUrl", "startsWith=一致");
                    return true;
                } else {
                    CNMLACmnLog.outObjectInfo(2, this,
                            "checkStartsWithUrl", "startsWith=不一致");
                }
            }
        }
        // Returns false when the list is empty or no spelling is a prefix.
        return false;
    }

    /**
     * Detaches the clients, the touch listener and the JavaScript interface before destroy, so no
     * callback reaches the fragment afterwards; the null field then turns later WebView calls into
     * no-ops.
     */
    private void destroyWebView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.setOnTouchListener(null);
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.clearHistory();
            mWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_NAME);
            unregisterForContextMenu(mWebView);
            mWebView.destroy();

            mWebView = null;
        }
    }

    /**
     * WebUIの[保留ジョブ]ページ(プリントリリース画面)を表示する。
     */
    @JavascriptInterface
    public void initializeWebView() {
        // The WebView is null when the layout lacks it or after onDestroyView.
        if (mWebView == null) return;
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setWebViewJavascriptEnabled(mWebView);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The name must match the "Android." prefix used by JAVASCRIPT_CHECK_CLOSE_ICON_COUNT, or
        // the count never reaches closeIconCountNotify.
        mWebView.addJavascriptInterface(new CNDEPrintReleaseJavascriptReceiver(), JAVASCRIPT_INTERFACE_NAME);
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // プログレスバーに進捗状況を表示する。
                if(mProgress!=null) {
                    // Example: progress 40 shows the bar at 40, while 100 or more hides it.
                    if(progress>=100) {
                        mProgress.setVisibility(View.INVISIBLE);
                    } else {
                        mProgress.setVisibility(View.VISIBLE);
                        mProgress.setProgress(progress);
                    }
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                CNMLACmnLog.outObjectMethod(3,this, "onPageStarted");

                if(mProgress!=null) {
                    // プログレスバーの再描画
                    mProgress.setProgress(0);
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                CNMLACmnLog.outObjectMethod(2,this, "onPageFinished");
                CNMLACmnLog.outObjectInfo(2,this,"onPageFinished", "url = " + url);
                CNMLACmnLog.outObjectInfo(2,this,"onPageFinished", "title = " + view.getTitle());

                CNDEPrintReleaseFragment fragment = CNDEPrintReleaseFragment.this;
                // URLの先頭とURIが一致するか調べる。
                if (url != null) {
                    // The first script defines getCloseIconCount and the second calls it, so they
                    // must load in this order. The early return skips the logout handling below.
                    if (CNDEPrintReleaseFragment.this.checkStartsWithUrl(url, URI_WEBUI)) {
                        view.loadUrl(JAVASCRIPT_GET_CLOSE_ICON_COUNT);
                        view.loadUrl(JAVASCRIPT_CHECK_CLOSE_ICON_COUNT);

                        fragment.settingViewWait(View.INVISIBLE);
                        mClickedFlg = false;
                        return;
                    } else if (CNDEPrintReleaseFragment.this.checkStartsWithUrl(url, URI_LOGOUT)) {
                        fragment.settingViewWait(View.VISIBLE);
                        mClickedFlg = true;
                    }
                }

                // If no logout is under way, reaching the device's logout page starts one by
                // loading the session logout URL. Once the flag is set, any finished page other
                // than the print-release page ends the screen: cookies are cleared and the app
                // navigates to DUMMY_VIEW.
                if (!mLogoutFlag) {
                    if (url != null
                            && CNDEPrintReleaseFragment.this.checkStartsWithUrl(url, URI_LOGOUT)) {
                        mLogoutFlag = true;
                        view.loadUrl(mSessionLogoutUri);
                    }
                } else {
                    // ログインユーザーのCookieを削除。
                    android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();

                    ScreenRouter.ScreenNavigator.navigate(fragment.getActivity(),
                            ScreenRouter.ScreenType.DUMMY_VIEW,null, null);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every navigation itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures end the screen; failed images or scripts are ignored.
                // The back key is blocked, the communication-error message id is stored for the
                // next screen, and the app navigates to DUMMY_VIEW.
                if (request.isForMainFrame()) {
                    CNMLACmnLog.outObjectInfo(2, this, "onReceivedError", "errorCode=" + error.getErrorCode() +
                            ", description=" + error.getDescription() +
                            ", failingUrl=" + request.getUrl());
                    mClickedFlg = true;
                    SessionState.pendingCount = R.string.ms_ErrCommunication;
                    ScreenRouter.ScreenNavigator.navigate(getActivity(), ScreenRouter.ScreenType.DUMMY_VIEW, null, null);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
                FragmentManager fragmentManager = getActivityFragmentManager();

                if (fragmentManager != null) {
                    String PRINT_RELEASE_SSL_ALERT_TAG = "PRINT_RELEASE_SSL_ALERT_TAG";
                    // The tag lookup keeps a second certificate dialog from opening while one is
                    // showing.
                    if (fragmentManager.findFragmentByTag(PRINT_RELEASE_SSL_ALERT_TAG) == null) {
                        SslErrorDialogFragment.newInstance(handler)
                                .showOrProceed(isSslFlag(CNDEPrintReleaseFragment.this), fragmentManager, PRINT_RELEASE_SSL_ALERT_TAG);

                    }
                }
            }
        });
        // Overview mode with a wide viewport scales the device page to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // Webviewで[保留ジョブ]ページを表示する。
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        if (device instanceof CanonDevice) {
            CanonDevice canonDevice = (CanonDevice) device;
            // Nothing is loaded unless the default device is a CanonDevice.
            mSSLFlag = canonDevice.allowsSelfSignedCertificate();

            String address = canonDevice.getAddress();
            // Builds the same URL as URI_WEBUI, using the address exactly as the device reports
            // it.
            String deviceBaseAdress = TripleConcat.concat("https://", address, ":8443/PPAWeb/index.html");
            CNMLACmnLog.outObjectInfo(2, this,
                    "initializeWebView", "loadUrl=" + deviceBaseAdress);
            mWebView.loadUrl(deviceBaseAdress);
        }
    }

    /**
     * WebUIのログインフォームにユーザー名とパスワードを設定する。
     */
    private void setAuthenticateData(){

        if(mWebView != null) {
            // Each value is escaped, wrapped in double quotes and inserted into its script.
            // Example: the user ab"c becomes javascript:{var
            // field=document.login.USERNAME.value="ab\"c";}. A null value is skipped.
            final String user = UserInfo.getUserName();
            if (user != null) {
                mWebView.loadUrl(String.format(mIdJavascript,
                        TripleConcat.concat("\"", escapeJavascriptString(user), "\"")));
            }

            // パスワードを設定する。
            final String password = UserInfo.getPassword();
            if (password != null) {
                mWebView.loadUrl(String.format(mPasswordJavascript,
                        TripleConcat.concat("\"", escapeJavascriptString(password), "\"")));
            }
        }
    }

    /**
     * JavaScriptの文字列リテラルに埋め込めるよう、特殊文字をエスケープする。
     * @param value エスケープする文字列
     * @return エスケープ後の文字列
     */
    private static String escapeJavascriptString(@NonNull String value) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. Example: a\b"c becomes a\\b\"c, and % is written as the \x25 escape
        // so no raw percent sign reaches the URL.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
    }

    /**
     * WebViewのJavaScriptを有効にする。
     * @param webView WebView
     */
    private static void setWebViewJavascriptEnabled(@NonNull WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * ロード中の表示の設定を行う。
     * @param visible 入力値-ロード中のView[View.VISIBLE/View.INVISIBLE/View.GONE]
     */
    private void settingViewWait(final int visible) {
        // Posted to the main looper, so callers on any thread can use it; the change happens on a
        // later pass of the UI loop.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mViewWait != null) {
                    mViewWait.setVisibility(visible);

                }
            }
        });
    }

    /**
     * @return 表示中のインスタンス。ない場合はnull。
     */
    @Nullable
    public static CNDEPrintReleaseFragment getInstance() {
        // Null before onActivityCreated and after onDestroyView.
        return sInstance;
    }

    /**
     * WebviewにCookieのセットを行う。
     *
     */
    private void initCookieInfo() {

        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        if (device != null) {
            String address = device.getAddress();
            if (address != null) {
                String deviceBaseAdress = TripleConcat.concat("https://", address, ":8443");
                CookieHandler cookieHandler = CookieHandler.getDefault();
                if (cookieHandler instanceof CookieManager) {
                    // getInstance returns the single WebView cookie manager, so both local names
                    // refer to the same object.
                    android.webkit.CookieManager oldCookieManager = android.webkit.CookieManager.getInstance();
                    oldCookieManager.removeAllCookies(null);
                    oldCookieManager.flush();
                    CookieManager cookieManager = (CookieManager) cookieHandler;
                    android.webkit.CookieManager newCookieManager = android.webkit.CookieManager.getInstance();
                    newCookieManager.setAcceptCookie(true);
                    List<HttpCookie> cookieList = cookieManager.getCookieStore().get(
                            java.net.URI.create(deviceBaseAdress));

                    if (cookieList != null && cookieList.size() > 0) {
                        Iterator<HttpCookie> allCookie = cookieList.iterator();
                        while (allCookie.hasNext()) {
                            HttpCookie cookie = allCookie.next();
                            newCookieManager.setCookie(deviceBaseAdress,
                                    cookie.getName() + "=" + cookie.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * 接続先アドレス、ログアウトURL、ユーザー名とパスワードを設定するスクリプトを準備する。
     *
     */
    private void initRequestInfo() {
        String authenticateAddress = null;
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();

        if (device != null) {
            String address = device.getAddress();
            if (address != null) {
                String lowerAddress = address.toLowerCase(Locale.ENGLISH);
                if (!address.equals(lowerAddress)) {
                    mDeviceAddressList.add(lowerAddress);
                }

                mDeviceAddressList.add(address);

                String upperAddress = address.toUpperCase(Locale.ENGLISH);
                if (!address.equals(upperAddress)) {
                    mDeviceAddressList.add(upperAddress);
                }

                authenticateAddress = TripleConcat.concat("https://", address, ":8443/logout");
                mIdJavascript = JAVASCRIPT_ID;
                mPasswordJavascript = JAVASCRIPT_PASSWORD;
            }
        }

        if (authenticateAddress != null) {
            mSessionLogoutUri = authenticateAddress;
        }
    }

    /**
     * SSL警告フラグを返す。
     * @return SSL警告フラグ
     */
    public static boolean isSslFlag(@NonNull final CNDEPrintReleaseFragment self) {
        // Static accessors take the fragment explicitly and expose its private state to code that
        // holds the instance.
        return self.mSSLFlag;
    }

    public static Toolbar getToolbar(@NonNull final CNDEPrintReleaseFragment self) {
        return self.mToolbar;
    }

    public static void refillAuthenticateData(@NonNull final CNDEPrintReleaseFragment self) {
        // Runs setAuthenticateData; setTitleVisible calls it on the UI thread.
        self.setAuthenticateData();
    }

    public static ViewGroup getViewWait(@NonNull final CNDEPrintReleaseFragment self) {
        return self.mViewWait;
    }

    public static boolean matchesUrlPrefix(
            @NonNull final CNDEPrintReleaseFragment self,
            @NonNull final String targetUrl,
            @NonNull final String staticUrlTemplate) {
        // The template must contain one %s, which receives each address spelling.
        return self.checkStartsWithUrl(targetUrl, staticUrlTemplate);
    }

    public static void markLoggedOut(@NonNull final CNDEPrintReleaseFragment self) {
        // After this, the next page that is not the print-release page makes onPageFinished clear
        // cookies and leave the screen.
        self.mLogoutFlag = true;
    }

    public static void setViewWaitVisibility(@NonNull final CNDEPrintReleaseFragment self,
            final int visible) {
        self.settingViewWait(visible);
    }

    public static String getSessionLogoutUri(@NonNull final CNDEPrintReleaseFragment self) {
        return self.mSessionLogoutUri;
    }

    public static ProgressBar getProgress(@NonNull final CNDEPrintReleaseFragment self) {
        return self.mProgress;
    }

    public static boolean getLogoutFlag(@NonNull final CNDEPrintReleaseFragment self) {
        return self.mLogoutFlag;
    }
}
