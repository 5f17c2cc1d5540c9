/*
 * Hosts the screen for adjusting an image after capture, inside the shared capture kit. onCreate
 * has two paths. When restoring from saved state it only restores the app context and finishes.
 * Otherwise it needs write-storage permission, initialises the SDK, the resource cache, the layout
 * and the screen navigator. It then reads link parameters from a URI in an intent extra into the
 * PbParams singleton and navigates to the capture review screen with the document path. Key events
 * go to the navigator's current screen, and onDestroy tears down the same static state
 * (AppContext, ResourceCache, holders, navigator, PbParams) that onCreate set up.
 */
package jp.co.fenrovex.oip.android.opal.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import shared.scan.kit.app.capture.common.link.params.PbParams;
import shared.scan.kit.app.capture.common.system.AppContext;
import shared.scan.kit.app.capture.common.system.NetworkDefaultState;
import shared.scan.kit.app.capture.common.ui.navigation.ScreenNavigator;
import shared.scan.kit.app.capture.common.ui.navigation.ScreenNavigator.CaptureEvent;
import shared.scan.kit.app.capture.common.ui.navigation.bundle.CaptureBundle;
import shared.scan.kit.app.capture.common.ui.toast.ToastHolder;
import shared.scan.kit.app.capture.screen.review.contract.CapturePresenter;
import shared.scan.kit.sdk.core.debug.log.Log;
import shared.scan.kit.sdk.core.flag.ThreadSafeFlagSetter;
import shared.scan.kit.sdk.core.holder.component.ReceiverHolder;
import shared.scan.kit.sdk.core.holder.component.ServiceHolder;
import shared.scan.kit.sdk.core.manager.SdkManager;
import shared.scan.kit.sdk.core.manager.control.holder.ControllerHolder;
import shared.scan.kit.sdk.core.resource.cache.ResourceCache;
import shared.scan.kit.sdk.core.resource.cache.type.file.FileResource;
import shared.scan.kit.sdk.core.resource.option.OptionalOperations;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.oip.android.cms.ui.fragment.base.CNDEDummyFragment;
import util.base.lang.text.StringUtil;

/**
 * Main Activityクラス(画像取り込み後の画像調整画面のみ)
 */
public class MainActivity extends ToolbarActivity implements CapturePresenter {

    /**
     * ダブルスクリーン(タブレット用の画面)フラグ.
     */
    public static boolean dualPane;

    /**
     * 画面サイズがLARGE以上(タブレット)の場合にtrueを返す.
     */
    public static boolean isLargeScreen() {
        // AppContext.appContext is a static that onCreate sets and onDestroy clears, so before
        // onCreate has run this returns false instead of throwing.
        Context appContext = AppContext.appContext;
        if (appContext == null) {
            return false;
        }
        Configuration config = appContext.getResources().getConfiguration();
        // The mask keeps only the size class from screenLayout, so LARGE and XLARGE return true
        // while SMALL and NORMAL return false.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public boolean navigateTo(@Nullable CaptureEvent event, @Nullable String bundleKey,
                              @Nullable Parcelable bundleData) {
        // Delegates to the navigator singleton and returns its success flag; ScreenNavigator.init
        // in onCreate must have run first so the navigator has this activity.
        return ScreenNavigator.instance.navigate(event, bundleKey, bundleData);
    }

    @Override
    public boolean isDualPane() {
        // onCreate resets the static to false in both the large-screen and the normal branch, so
        // after onCreate this returns false.
        return dualPane;
    }

    /**
     * 物理キーハンドラ.
     *
     * <p>各自で処理した場合は<code>true</code>、処理されなかった場合は<code>false</code>を返す
     *
     * @param event キーイベント
     * @return true：処理済、false：未処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 現在の画面がNULLの場合は何もしない
        ScreenNavigator navi = ScreenNavigator.instance;
        // With no current screen every key, including back and menu, falls through to the default
        // handling below.
        if (navi.getCurrent() != null) {
            // 戻る
            if (event.getAction() == KeyEvent.ACTION_UP
                    && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // 1つ前の画面に戻る
                boolean ret = navi.getCurrent().goBack();
                // goBack returning true means the current screen handled back itself, so the event
                // is consumed here.
                if (ret) {
                    return true;
                } else {
                    // The current screen had nothing to go back to, so the activity finishes; this
                    // branch does not return, so the event still reaches super.dispatchKeyEvent
                    // below.
                    finish();
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP
                    && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                // メニュー
                navi.getCurrent().openMenu();
                // The menu key is always consumed once the current screen has been asked to open
                // its menu.
                return true;
            }
        }
        // Only ACTION_UP is handled above, so the ACTION_DOWN of back and menu also ends up here.
        return super.dispatchKeyEvent(event);
    }

    /**
     * onCreate.
     *
     * <p>サブアクティビティをスタートする際にここでFragmentを表示する
     *
     * @param savedInstanceState 保存状態(null以外の場合は終了する)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance only restores the context and flag, then finishes; it skips SDK
        // setup and never shows a screen.
        if (savedInstanceState != null) {
            // AppContextを設定
            AppContext.appContext = getApplicationContext();
            // Sets the same flag index to true as the normal path further down, so both paths
            // leave it set.
            ThreadSafeFlagSetter.set(8, true);
            // Activityを終了
            finish();
            return;
        }

        // ログ出力
        Log.log(3, this, "onCreate", null);

        // トレースレベル指定部分
        Log.level = 10;

        // SDK初期化処理部分
        Object op_manager = OptionalOperations.create();
        // These options are handed to SdkManager.init below; the SDK reads each entry by its
        // string key.
        HashMap<String, Object> options = new HashMap<>();
        options.put("optional_operation_key", op_manager);
        // 使用するディレクトリのキー
        ArrayList<Integer> dirKeyList = new ArrayList<>();
        // The directory keys are passed to the SDK in the order they are added here.
        dirKeyList.add(4);
        dirKeyList.add(5);
        dirKeyList.add(7);
        dirKeyList.add(8);

        dirKeyList.add(9);
        dirKeyList.add(11);
        dirKeyList.add(12);
        dirKeyList.add(0);

        dirKeyList.add(1);
        dirKeyList.add(2);
        dirKeyList.add(3);

        dirKeyList.add(6);
        dirKeyList.add(10);

        options.put("use_dirs_key_list", dirKeyList);
        options.put("temporary_filepath_prefix", "");
        options.put("use_skip_print_progress_preview", true);

        // Without write-storage permission the activity finishes before any SDK, cache, layout or
        // navigator setup; onDestroy repeats this check so SdkManager.release runs only when init
        // could have run.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            SdkManager.init(getApplicationContext(), options);

            // リソースキャッシュの初期化
            synchronized (ResourceCache.class) {
                // An existing cache is kept as is; onDestroy nulls both static fields under the
                // same class lock, so the next onCreate rebuilds the instance and its "file"
                // entry.
                if (ResourceCache.instance == null) {
                    ResourceCache.instance = new ResourceCache();
                    ResourceCache.resources = new HashMap<>();
                    FileResource fileResource = new FileResource();
                    ResourceCache.resources.put("file", fileResource);
                }
            }

            // Must be set before isLargeScreen, which reads it and would return false while it is
            // null.
            AppContext.appContext = getApplicationContext();
            ThreadSafeFlagSetter.set(8, true);

            // The layout has to be in place before findViewById and before the navigator places
            // fragments into its containers.
            setContentView(R.layout.main_container);

            ScreenNavigator.init(this);

            // 画面モードの判別
            dualPane = false;
            // Large screens get a placeholder fragment in the second container; other screens are
            // locked to portrait instead.
            if (isLargeScreen()) {

                dualPane = true;

                // レイアウト上、存在が保証されていることが前提だが、
                // 不正参照発生時に落ちないように ねんのため
                LinearLayout paneDivider = findViewById(R.id.pane_divider);
                FrameLayout secondContainer = findViewById(R.id.second_fragment_container);

                // The null checks let a layout without the second pane skip this block rather than
                // crash.
                if (paneDivider != null && secondContainer != null) {
                    CNDEDummyFragment dummyFragment = new CNDEDummyFragment();
                    // 初期画面は表示しない
                    ScreenNavigator navi = ScreenNavigator.instance;
                    Log.log(3, navi, "initSecondFragment", null);
                    // Both the divider and the second container are hidden only when the
                    // placeholder fragment was actually placed.
                    if (navi.replace(dummyFragment, R.id.second_fragment_container)) {
                        paneDivider.setVisibility(View.GONE);
                        secondContainer.setVisibility(View.GONE);
                    }
                }
                // ダブルスクリーン表示は使用しない
                dualPane = false;
            } else {
                // 縦表示の強制
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // PrintBusinessからの連携を取得
            Intent    call        = getIntent();
            // Parameters are parsed only when this extra is present; otherwise PbParams keeps
            // whatever it already holds, and the document path below is read from it.
            if (call.hasExtra("CanonPBusiness")) {
                PbParams params = PbParams.getInstance();
                String pbData = null;
                if (!StringUtil.isEmpty("CanonPBusiness")) {
                    pbData = call.getStringExtra("CanonPBusiness");
                }
                if (pbData != null) {
                    // 連携パラメータの解析
                    Uri uri = Uri.parse(pbData);
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        // The scheme is stored under this key whatever its value, including null
                        // or an unexpected scheme.
                        params.params.put("canonpb", scheme);
                        if (scheme != null) {
                            if ("canonpb".equals(scheme)) {
                                String version = uri.getQueryParameter("Version");
                                params.params.put("Version", version);
                                // A missing, empty or unlisted version is only logged; parsing of
                                // the remaining parameters continues either way.
                                if (version != null && version.length() > 0) {
                                    boolean supported = false;
                                    String[] supportedVersions = PbParams.supportedVersions;
                                    for (int index = 0; index < supportedVersions.length; index++) {
                                        if (supportedVersions[index].equals(version)) {
                                            supported = true;
                                            break;
                                        }
                                    }
                                    if (!supported) {
                                        Log.logError(params, "setPBParameter", "version error (not supported).");
                                    }
                                } else {
                                    Log.logError(params, "setPBParameter", "version error.");
                                }
                                // Each remaining query parameter is stored even when it is null,
                                // and a missing or empty one is only logged, so no check here
                                // stops the flow.
                                String command = uri.getQueryParameter("Command");
                                params.params.put("Command", command);
                                if (command == null || command.length() <= 0) {
                                    Log.logError(params, "setPBParameter", "command error.");
                                }
                                String sourcePackage = uri.getQueryParameter("SourcePackage");
                                params.params.put("SourcePackage", sourcePackage);
                                if (sourcePackage == null || sourcePackage.length() <= 0) {
                                    Log.logError(params, "setPBParameter", "package error.");
                                }
                                String sourceClass = uri.getQueryParameter("SourceClass");
                                params.params.put("SourceClass", sourceClass);
                                if (sourceClass == null || sourceClass.length() <= 0) {
                                    Log.logError(params, "setPBParameter", "class error.");
                                }
                                String documentPath = uri.getQueryParameter("DocumentPath");
                                params.params.put("DocumentPath", documentPath);
                                if (documentPath == null || documentPath.length() <= 0) {
                                    Log.logError(params, "setPBParameter", "document path error.");
                                }
                            }
                        } else {
                            Log.logError(params, "setPBParameter", "schema is null.");
                        }
                    }
                }

                // 連携が取得できない場合
                if (!"CaptureImage".equals(PbParams.getInstance().params.get("Command"))) {
                    // パラメータを初期化
                    PbParams.getInstance().clear();
                } else {
                    // 状態を設定
                    PbParams.getInstance().state = 3;
                }
            }

            // This is read after the command check above, which clears the parameters unless
            // Command is CaptureImage and otherwise sets the state to 3.
            String pathArray = PbParams.getInstance().params.get("DocumentPath");

            // The path goes to the review screen under this bundle key; the navigation result is
            // not checked.
            CaptureBundle bundle = new CaptureBundle(null, pathArray);
            navigateTo(CaptureEvent.CAMERA_APP, "CNDECaptureToCaptureTrapezeoidReviseBundle", bundle);
        }
    }

    /**
     * onDestroy.
     */
    @Override
    public void onDestroy() {
        // The teardown below clears, one group after another, the static state that onCreate
        // filled in.
        super.onDestroy();

        // ログ出力
        Log.log(3, this, "onDestroy", null);

        // Toast を消す
        Toast toast = ToastHolder.toast;
        // The shared toast is cancelled and its holder cleared so a pending message does not stay
        // on screen after the activity is gone.
        if (toast != null) {
            toast.cancel();
            ToastHolder.toast = null;
        }

        // Param初期化
        PbParams.getInstance().clear();

        // AppContextを解放
        AppContext.appContext = null;
        // Sets the same flag index to true as onCreate does.
        ThreadSafeFlagSetter.set(8, true);
        // ServiceHolder を初期化
        try {
            // Each holder is reset in its own try, so an exception from one, such as a null
            // instance, is logged and the later steps still run.
            ServiceHolder.instance.service = null;
        } catch (Throwable arg0) {
            Log.logException(arg0);
        }

        // ReceiverHolder を初期化
        try {
            ReceiverHolder.instance.receiver = null;
        } catch (Throwable arg0) {
            Log.logException(arg0);
        }

        // ControllerHolder を初期化
        try {
            ControllerHolder.instance.controller = null;
        } catch (Throwable arg0) {
            Log.logException(arg0);
        }

        // リソースキャッシュの解放
        synchronized (ResourceCache.class) {
            // Clearing the map before dropping it empties it for any code still holding a
            // reference, and leaves both fields null so the next onCreate creates them again.
            ResourceCache.instance = null;
            if (ResourceCache.resources != null) {
                ResourceCache.resources.clear();
                ResourceCache.resources = null;
            }
        }

        // 画面遷移保持スタックの解放
        ScreenNavigator navigator = ScreenNavigator.instance;
        // The navigator singleton itself stays, but it loses its activity and stack, so navigation
        // needs ScreenNavigator.init again before it is used.
        navigator.activity = null;
        navigator.screenStack = null;

        // ネットワーク
        NetworkDefaultState networkState = NetworkDefaultState.instance;
        // Logs a fixed message at trace level before the network settings are reset.
        Log.trace(3, networkState, "setSystemDefaultNetwork",
                "\u30b7\u30b9\u30c6\u30e0\u306e\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u8a2d\u5b9a\u512a\u5148");
        ConnectivityManager.NetworkCallback callback = networkState.networkCallback;
        // The callback is unregistered, and both fields are nulled, only when the callback and its
        // manager are both present.
        if (callback != null) {
            ConnectivityManager callbackManager = networkState.connectivityManager;
            if (callbackManager != null) {
                callbackManager.unregisterNetworkCallback(callback);
                networkState.networkCallback = null;
                networkState.connectivityManager = null;
            }
        }
        // Whatever the callback state, the process is unbound from any specific network, so later
        // connections use the system default.
        ConnectivityManager.setProcessDefaultNetwork(null);

        // ネットワークの解放
        ConnectivityManager conn = null;
        Context appContext = AppContext.appContext;
        if (appContext != null) {
            conn = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (conn != null) {
            NetworkInfo nwInfo = conn.getActiveNetworkInfo();
            if (nwInfo != null) {
                if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    nwInfo.isAvailable();
                }
            }
        }
        // The same permission check as in onCreate pairs SdkManager.release with the earlier
        // SdkManager.init.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            // SDKの解放処理
            SdkManager.release();
        }
    }

    /**
     * 画面遷移.
     *
     * @param event 画面遷移イベント
     * @return 遷移に成功した場合は<code>true</code>、遷移に失敗した場合は<code>false</code>
     */
    @Override
    public boolean navigateToScreen(CaptureEvent event) {
        // Same as navigateTo, but with no bundle key and no bundle data.
        return ScreenNavigator.instance.navigate(event, null, null);
    }
}
