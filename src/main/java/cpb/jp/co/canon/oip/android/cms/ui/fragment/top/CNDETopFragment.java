/*
 * Runs the top screen: it binds the layout's views, shows the default device and its status, and
 * turns taps into permission checks, alerts or screen switches through ScreenRouter. Device
 * actions share one path: the caller shows the wait overlay, stops polling and calls
 * executeTrackingDevice with a request code (1 from onResume, 2 scan, 3 print release, 4 send
 * address, 5 remote connection), whose callback starts a device update. trackingRequest and
 * trackingPending are guarded by lock, and library callbacks post UI work to the main-looper
 * handler. Alerts are keyed by tag; TopAlertListener chains follow-ups by tag, and mClickedFlg
 * blocks taps meanwhile.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import j8.AppContextHolder;
import app.PrintFlags;

import device.PrinterDevice;

import cache.CacheManager;

import app.capture.ReviseBundle;

import analytics.Analytics;
import prefs.AppPrefsStore;
import common.FileSupportChecker;

import cooperation.CooperationState;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEListDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import c8.DeviceHolder;

import dialoglistener.BaseDialogListener;

import n7.DialogShower;

import device.session.RemotePrinter;

import feature.FeatureUtil;

import function.FunctionGridAdapter;
import otherfunctions.OtherFunctionsAdapter.Item;

import intentcheck.IntentState;

import printsettings.PrefsStore;

import auth.AuthStatus;

import register.RegisterResult;

import operation.FileSupportOperation;

import playstore.PlayStoreHelper;

import power.PowerStatus;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

import wifisetup.WifiUtil;

import v6.PrefValueStore;
import settings.UserInfo;
import v6.UserInfoReader;

import toast.ToastUtil;

import topscreen.DelayedAlertRunnable;
import topscreen.DeviceObserveReceiver;
import topscreen.DeviceUpdateReceiver;
import fragmenthelper.SplashSettingsStore;
import topscreen.TrackingFinishRunnable;

import m4.AdditionalUpdater;

import print.ui.DialogUtils;
import util.ViewUtil;

import analytics.AnalyticsLogger;

import v4.LocationPermissionUtil;

import app.wifidirect.NetworkState;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Top画面フラグメント(TOP-001).
 */
public class CNDETopFragment extends CNDEBaseFragment
        implements View.OnClickListener, AdditionalUpdater.UpdateListener,
        FileSupportChecker.CheckListener, RemotePrinter.PrinterListener,
        FileSupportOperation.FileSupportListener {

    public static final int zero = 0;
    /**
     * プリンタイメージ.
     */
    @Nullable
    public ImageView printerImage;
    /**
     * タイトルイメージ.
     */
    @Nullable
    public ImageView titleImage;
    /**
     * メニューフレーム.
     */
    @Nullable
    public FrameLayout menuFrame;
    /**
     * メニューイメージ.
     */
    @Nullable
    public ImageView menuImage;
    /**
     * ポップアップメニュー.
     */
    @Nullable
    public PopupMenu popupMenu;
    /**
     * デバイスグループ.
     */
    @Nullable
    public ViewGroup deviceGroup;
    /**
     * デバイスイメージ.
     */
    @Nullable
    public ImageView deviceImage;
    /**
     * デバイス名テキスト.
     */
    @Nullable
    public TextView deviceNameText;
    /**
     * 接続形態テキスト.
     */
    @Nullable
    public TextView connectionTypeText;
    /**
     * デバイス状態イメージ.
     */
    @Nullable
    public ImageView deviceStatusImage;
    /**
     * デバイス状態メッセージテキスト.
     */
    @Nullable
    public TextView deviceStatusText;
    /**
     * デバイス無しグループ.
     */
    @Nullable
    public ViewGroup noDeviceGroup;
    /**
     * デバイス無しイメージ.
     */
    @Nullable
    public ImageView noDeviceImage;
    /**
     * デバイス無しテキスト.
     */
    @Nullable
    public TextView noDeviceText;
    /**
     * ドキュメントグループ.
     */
    @Nullable
    public ViewGroup documentGroup;
    /**
     * ドキュメントイメージ.
     */
    @Nullable
    public ImageView documentImage;
    /**
     * Scanグループ.
     */
    @Nullable
    public ViewGroup scanGroup;
    /**
     * Scanイメージ.
     */
    @Nullable
    public ImageView scanIcon;
    /**
     * Captureグループ.
     */
    @Nullable
    public ViewGroup captureGroup;
    /**
     * Captureイメージ.
     */
    @Nullable
    public ImageView captureIcon;
    /**
     * Gridビュー（その他機能）.
     */
    @Nullable
    public GridView otherFunctionGrid;
    /**
     * ガイド領域（レイアウト）.
     */
    @Nullable
    public ViewGroup guideLayout;
    /**
     * ガイド矢印（左）.
     */
    @Nullable
    public ImageView guideArrowLeft;
    /**
     * ガイド矢印（右）.
     */
    @Nullable
    public ImageView guideArrowRight;
    /**
     * ガイド矢印（下）.
     */
    @Nullable
    public ImageView guideArrowBottom;
    /**
     * 下段ガイド部分.
     */
    @Nullable
    public ViewGroup guideBottomGroup;
    /**
     * ウェイトグループ.
     */
    @Nullable
    public ViewGroup waitGroup;
    /**
     * 機能の仕切線.
     */
    @Nullable
    public View functionSeparator;
    /**
     * トラッキング状態用ロック.
     */
    @NonNull
    public final Object lock = new Object();
    /**
     * 観測中のデバイス.
     */
    @Nullable
    public CNMLDevice observedDevice = null;
    /**
     * アプリ設定値アクセス.
     */
    @NonNull
    public final UserInfoReader appSettings = new UserInfoReader();
    /**
     * 画面遷移状態.
     */
    @Nullable
    public final ScreenRouter currentFragmentState = ScreenRouter.instance;
    // ポーリングタイマ.
    @Nullable
    public Timer pollingTimer = null;
    // メインスレッド用ハンドラ.
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    // 追加情報更新.
    @Nullable
    public AdditionalUpdater additionalUpdater = null;
    // 機能リスト作成用
    @NonNull
    public final SplashSettingsStore functionList = new SplashSettingsStore();
    // デバイス追従処理のリクエスト
    public int trackingRequest = 0;
    // デバイス追従処理の実行中状態
    public boolean trackingPending = false;
    // スプラッシュ後にデバイス情報領域がタップされたか
    public boolean forceDeviceSelect = false;
    // 対応形式ファイルが含まれていることを確認済みのフラグ
    public boolean sdCardFileAccepted = false;
    // スクリーンリーダー対応言語リスト
    @NonNull
    public final ArrayList<String> supportedLanguages = new ArrayList<String>() {
        {
            // Language codes compared with Locale.getDefault().getLanguage(); with a screen reader
            // on and any other language, the startup chain and the dismissal handlers show the
            // unsupported-language alert.
            add("en");
            add("ja");
        }
    };

    /**
     * ウェイト表示設定をメインスレッドで行う.
     *
     * @param fragment 対象フラグメント
     * @param value    表示設定値
     */
    public static void postSettingView(CNDETopFragment fragment, int value) {
        // Static form of settingViewWait for inner classes and runnables; both post a
        // VisibilityRunnable to the main-looper handler, so the change is applied on the main
        // thread after the current message. Callers here pass 0 to show the wait overlay and 4 to
        // clear it, the values of View.VISIBLE and View.INVISIBLE.
        fragment.handler.post(new VisibilityRunnable(fragment, value));
    }

    /**
     * アラートダイアログ表示.
     *
     * @param tag       タグ
     * @param messageId メッセージID
     */
    public final void showOkAlert(String tag, int messageId) {
        // Shows nothing when the tag is null, no FragmentManager is available, or a dialog with
        // that tag is already attached, so repeated calls for one tag yield a single dialog. Each
        // dialog gets a fresh TopAlertListener, which acts on the tag when the dialog is shown and
        // when it is dismissed.
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (tag != null && manager != null && manager.findFragmentByTag(tag) == null) {
            // Passes 0 in the cancel-label slot, where showCancelAlert passes the id it receives.
            DialogShower.show(manager,
                    CNDEAlertDialog.newInstanceById(new TopAlertListener(), messageId, R.string.gl_Ok, 0, true), tag);
        }
    }

    /**
     * 必要に応じて遅延しアラートダイアログ表示.
     *
     * @param tag       タグ
     * @param messageId メッセージID
     * @param extraWait 遅延要否
     */
    public final void showOkAlertWithDelay(final String tag, final int messageId, boolean extraWait) {
        // With extraWait the wait overlay is shown at once and the alert follows 500 ms later;
        // delayAlerts is cleared first, so callers that pass AppContextHolder.delayAlerts
        // afterwards show immediately. Example: a call with true posts a wait of 0, then after 500
        // ms calls showOkAlert, which still skips the dialog if one with that tag is already
        // attached.
        if (extraWait) {
            settingViewWait(0);
            AppContextHolder.delayAlerts = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOkAlert(tag, messageId);
                }
            }, 500L);
        } else {
            showOkAlert(tag, messageId);
        }
    }

    /**
     * メッセージ指定アラートダイアログ表示.
     *
     * @param tag     タグ
     * @param message メッセージ
     */
    public final void showMessageAlert(String tag, String message) {
        // Same duplicate-tag guard as showOkAlert, but the text is a ready string, which suits
        // formatted messages such as the 20-item limit, and no cancel label is passed.
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (tag != null && manager != null && manager.findFragmentByTag(tag) == null) {
            DialogShower.show(manager,
                    CNDEAlertDialog.newInstance(new TopAlertListener(), message, getString(R.string.gl_Ok), null),
                    tag);
        }
    }

    /**
     * キャンセルあり、アラートダイアログ表示.
     *
     * @param tag       タグ
     * @param messageId メッセージID
     * @param cancelId  キャンセルボタン文字列ID
     */
    public final void showCancelAlert(String tag, int messageId, int cancelId) {
        // Same guard as showOkAlert with a second button; the TopAlertListener handlers for these
        // tags act only when which is 1, so the cancel button falls through to the shared reset.
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (tag != null && manager != null && manager.findFragmentByTag(tag) == null) {
            DialogShower.show(manager,
                    CNDEAlertDialog.newInstanceById(new TopAlertListener(), messageId, R.string.gl_Ok, cancelId, true),
                    tag);
        }
    }

    /**
     * 必要に応じて遅延し、キャンセルありアラートダイアログ表示.
     *
     * @param tag       タグ
     * @param messageId メッセージID
     * @param cancelId  キャンセルボタン文字列ID
     * @param extraWait 遅延要否
     */
    public final void showCancelAlertWithDelay(final String tag, final int messageId, final int cancelId,
            boolean extraWait) {
        // Delay variant of showCancelAlert; it behaves like showOkAlertWithDelay, including
        // clearing delayAlerts before the 500 ms post.
        if (extraWait) {
            settingViewWait(0);
            AppContextHolder.delayAlerts = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCancelAlert(tag, messageId, cancelId);
                }
            }, 500L);
        } else {
            showCancelAlert(tag, messageId, cancelId);
        }
    }

    /**
     * 追加情報更新処理終了通知.
     *
     * @param updater 追加情報更新オブジェクト
     * @param device  処理対象のデバイス
     * @param result  処理結果
     * @param count   更新数
     */
    @Override
    public void onResult(AdditionalUpdater updater, final CNMLDevice device, final int result,
            int count) {
        // Only the listener detach happens in the callback itself; the decision logic runs in a
        // runnable posted to the main-looper handler.
        CNMLACmnLog.outObjectMethod(3, this, "additionalUpdaterFinishNotify");
        // リスナの登録を解除する
        AdditionalUpdater currentUpdater = additionalUpdater;
        // Detaching the listener and dropping the field here means the finished updater holds no
        // reference back to this fragment and onDestroy does not cancel it again.
        if (currentUpdater != null) {
            currentUpdater.listener = null;
            additionalUpdater = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (device != null) {
                    ScreenRouter router = CNDETopFragment.this.currentFragmentState;
                    // Results are acted on only while the top screen is current, or when the
                    // router is missing; otherwise the code falls through to clear the wait
                    // overlay.
                    if (router == null || router.currentScreen == ScreenType.TOP001_TOP) {
                        String noConnectionTag = "TOP_NO_CONNECTION_ALERT_TAG";
                        String notSupportTag = "TOP_INTENT_NOT_SUPPORT_ALERT_TAG";
                        // A non-zero result ends with the no-connection alert; in mode 6 the
                        // not-support tag is used instead, and dismissing that tag in
                        // TopAlertListener leaves the app rather than staying on this screen.
                        if (result != 0) {
                            CNMLACmnLog.outObjectInfo(3, this, "additionalUpdaterFinishNotify",
                                    "[通信エラー]スキャンの状態取得に失敗.");
                            String tag = 6 == AppPrefsStore.getInstance().mode ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG"
                                    : noConnectionTag;
                            CNDETopFragment.this.showOkAlert(tag, R.string.ms_DeviceStatus_NoConnection);
                            Analytics.endEvent("deviceCommunicating");
                            return;
                        }
                        String wsdScanSupportType = device.getWSDScanSupportType();
                        boolean isWsdScan = "1".equals(wsdScanSupportType);
                        // Scan is ruled out when the WSD type is not "1" and either WebDAV scan is
                        // unsupported or the applet status is "3". Example: WSD "2" with no WebDAV
                        // reaches the firmware alert below; WSD "0" with no WebDAV gets the
                        // no-connection alert.
                        if (!isWsdScan && (!device.isWebDAVScanSupport()
                                || "3".equals(device.getMeapAppletStatusType()))) {
                            CNMLACmnLog.outObjectInfo(2, this, "run", "AdditionalUpdateに失敗");
                            // Only WSD "2" without WebDAV support picks the firmware-update
                            // message; every other failure in this branch gets the no-connection
                            // alert. Mode 6 still selects the not-support tag, though the test is
                            // written with !=.
                            if (!"1".equals(wsdScanSupportType) && !device.isWebDAVScanSupport()
                                    && "2".equals(wsdScanSupportType)) {
                                String tag = 6 != AppPrefsStore.getInstance().mode ? "TOP_INCOMPATIBLE_FIRM_ALERT_TAG"
                                        : notSupportTag;
                                CNDETopFragment.this.showOkAlert(tag, R.string.ms_ConfirmFirmUpdate);
                            } else {
                                CNMLACmnLog.outObjectInfo(3, this, "additionalUpdaterFinishNotify",
                                        "[通信エラー]スキャンの継続不可.");
                                String tag = 6 == AppPrefsStore.getInstance().mode ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG"
                                        : noConnectionTag;
                                CNDETopFragment.this.showOkAlert(tag, R.string.ms_DeviceStatus_NoConnection);
                            }
                        } else if ("1".equals(device.getWSDScanSupportType())) {
                            // DEAのスキャン処理に入る
                            Analytics.startEvent("scanning");
                            CNDETopFragment.this.switchFragment(ScreenType.SCN001_DEA_SCAN_TOP);
                        } else {
                            // Reached when WebDAV scan is supported and the applet status is not
                            // "3". Over Wi-Fi Direct with no local IP address the Wi-Fi Direct
                            // scan message is shown instead of switching screens.
                            if (NetworkState.instance.isWifiDirectConnected()
                                    && CNMLJCmnUtil.isEmpty(WifiUtil.getIpAddress())) {
                                String tag = 6 != AppPrefsStore.getInstance().mode
                                        ? "TOP_WIFIDIRECT_CANNOT_USE_SCAN_ALERT_TAG" : notSupportTag;
                                CNDETopFragment.this.showOkAlert(tag, R.string.ms_WifiDirectCannotUseScan);
                            } else {
                                // The applet status picks the scan screen: "0" goes to the
                                // not-installed screen unless the webdavnoninst setting is "1" or
                                // the applet type is "2", which go straight to WebDAV; "1" and "2"
                                // have their own screens. A null status gets the no-connection
                                // alert, and other values switch no screen.
                                String meapAppletStatusType = device.getMeapAppletStatusType();
                                if (meapAppletStatusType != null) {
                                    switch (meapAppletStatusType) {
                                        case "0":
                                            Analytics.startEvent("scanning");
                                            if (!"1".equals(CNDETopFragment.this.appSettings.get("webdavnoninst"))
                                                    && !"2".equals(device.getMeapAppletType())) {
                                                // アプレット未インストール
                                                CNDETopFragment.this.switchFragment(ScreenType.SCN023_MEAP_NOT_INSTALL);
                                                break;
                                            }
                                            CNDETopFragment.this.switchFragment(ScreenType.SCN004_WEBDAV);
                                            break;
                                        case "1":
                                            Analytics.startEvent("scanning");
                                            CNDETopFragment.this.switchFragment(ScreenType.SCN024_MEAP_NOT_ENSURE);
                                            break;
                                        case "2":
                                            Analytics.startEvent("scanning");
                                            CNDETopFragment.this.switchFragment(ScreenType.SCN025_WEBDAV_MEAP);
                                            break;
                                        case "3":
                                            {
                                                CNMLACmnLog.outObjectInfo(3, this, "additionalUpdaterFinishNotify",
                                                        "[通信エラー]AdditionalUpdateに成功したが、サポート外デバイスのため失敗.");
                                                String tag = 6 == AppPrefsStore.getInstance().mode
                                                        ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG" : noConnectionTag;
                                                CNDETopFragment.this.showOkAlert(tag,
                                                        R.string.ms_DeviceStatus_NoConnection);
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                } else {
                                    CNMLACmnLog.outObjectInfo(3, this, "additionalUpdaterFinishNotify",
                                            "[通信エラー]AdditionalUpdateに成功したが、サポート外デバイスのため失敗.");
                                    String tag = 6 == AppPrefsStore.getInstance().mode
                                            ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG" : noConnectionTag;
                                    CNDETopFragment.this.showOkAlert(tag, R.string.ms_DeviceStatus_NoConnection);
                                }
                            }
                        }
                        // Every top-screen outcome returns here, so the wait-clearing post below
                        // runs only for a null device or another screen; on the alert paths the
                        // wait is cleared by TopAlertListener.onDialogShown instead.
                        Analytics.endEvent("deviceCommunicating");
                        return;
                    }
                }
                // 対象デバイスが無い、またはTOP画面以外の場合はウェイトを解除する
                CNDETopFragment.postSettingView(CNDETopFragment.this, 4);
                Analytics.endEvent("deviceCommunicating");
            }
        });
    }

    /**
     * プリントリリースエラーアラート表示.
     *
     * @param messageId メッセージID
     */
    public final void showPrintReleaseAlert(int messageId) {
        // Uses a fixed tag, so only one print-release alert exists at a time;
        // addFragmentAllowingStateLoss lets it be added even after state was saved, as it is
        // reached from the login and certificate callbacks. Its PrintReleaseAlertListener restarts
        // polling and resets tracking when dismissed.
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null && manager.findFragmentByTag("TOP_PRINT_RELEASE_ALERT_TAG") == null) {
            CNDEAlertDialog.newInstanceById(new PrintReleaseAlertListener(), messageId, R.string.gl_Ok, 0, true)
                    .addFragmentAllowingStateLoss(manager, "TOP_PRINT_RELEASE_ALERT_TAG");
        }
    }

    /**
     * ポップアップメニューを閉じる.
     */
    public final void dismissPopupMenu() {
        // Local copy so the null check and the dismiss act on the same menu; clearing the field
        // lets showPopupMenu's dismiss listener tell an old menu from the current one.
        PopupMenu menu = popupMenu;
        if (menu != null) {
            menu.dismiss();
            popupMenu = null;
        }
    }

    /**
     * デバイスの追従処理を実行する.
     *
     * @param request 追従リクエスト
     */
    public final void executeTrackingDevice(@NonNull int request) {
        // The default device is read once here. A null device with request 1, the onResume run,
        // returns silently, while user-started requests get the no-connection alert and end the
        // analytics event.
        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
        if (defaultDevice == null) {
            if (request != 1) {
                CNMLACmnLog.outObjectInfo(3, this, "executeTrackingDevice", "[通信エラー]device = null");
                showOkAlert(6 == AppPrefsStore.getInstance().mode ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG"
                        : "TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
                Analytics.endEvent("deviceCommunicating");
            }
            return;
        }
        // Only one tracking run is allowed at a time. A call while one is pending still overwrites
        // trackingRequest, so the finish callback acts on the latest request. Example: onResume
        // starts request 1, the user taps scan before it ends, the request becomes 2, and the
        // single callback goes on with the scan update.
        synchronized (lock) {
            trackingRequest = request;
            if (trackingPending) {
                return;
            }
            trackingPending = true;
        }
        PrintFlags.instance.reset();
        // The receiver is registered before tracking starts; beforeSwitchFragment, and onDestroy
        // when no switch is pending, set it back to null.
        CNMLDeviceManager.setTrackingReceiver(new CNMLDeviceManager.TrackingReceiverInterface() {
            @Override
            public void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager manager, int result,
                    @Nullable List<CNMLDevice> devices) {
                // Result 2 is ignored: the callback returns without touching trackingRequest or
                // trackingPending.
                if (result == 2) {
                    return;
                }
                // 画面遷移中はUpdate処理を実行しない
                if (ScreenRouter.instance.currentScreen != ScreenType.TOP001_TOP) {
                    // This return comes before the state update below; onActivityCreated clears
                    // both tracking fields when the screen is built again.
                    Analytics.endEvent("deviceCommunicating");
                    return;
                }
                CNDETopFragment fragment;
                int currentRequest;
                // Reads the latest request and clears trackingPending under the lock, so
                // executeTrackingDevice can start a new run from here on while this callback
                // continues with the value it read.
                synchronized (CNDETopFragment.this.lock) {
                    fragment = CNDETopFragment.this;
                    currentRequest = fragment.trackingRequest;
                    fragment.trackingPending = false;
                }
                // TrackingFinishRunnable is posted for every result that passed the two checks
                // above, including requests 0 and 1.
                fragment.handler.post(new TrackingFinishRunnable(fragment));
                // Requests 0 and 1 skip this block and only reset trackingRequest at the end;
                // requests 2 to 5 go on to the result check and the device update.
                if (currentRequest != 0 && currentRequest != 1) {
                    // A returned list that contains the default device is handled as a failed IP
                    // follow-up, as the log line records, and gets the no-connection alert.
                    if (devices != null && devices.contains(CNMLDeviceManager.getDefaultDevice())) {
                        CNMLACmnLog.outObjectInfo(3, this, "deviceTrackingFinishNotify",
                                "[通信エラー]IP追従失敗.");
                        String tag = 6 == AppPrefsStore.getInstance().mode ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG"
                                : "TOP_NO_CONNECTION_ALERT_TAG";
                        CNDETopFragment.this.showOkAlert(tag, R.string.ms_DeviceStatus_NoConnection);
                        Analytics.endEvent("deviceCommunicating");
                    } else {
                        // デバイスの更新処理を行う
                        CNDETopFragment topFragment = CNDETopFragment.this;
                        CNMLACmnLog.outStaticMethod(3, CNDETopFragment.class.getName(), "executeUpdateDevice");
                        // The default device is read again after tracking; unlike the other
                        // failures, a null here always uses the no-connection tag, even in mode 6.
                        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                        if (device == null) {
                            CNMLACmnLog.outObjectInfo(3, topFragment, "executeUpdateDevice",
                                    "[通信エラー]device = null.");
                            topFragment.showOkAlert("TOP_NO_CONNECTION_ALERT_TAG",
                                    R.string.ms_DeviceStatus_NoConnection);
                            Analytics.endEvent("deviceCommunicating");
                        } else {
                            DeviceUpdateReceiver receiver = new DeviceUpdateReceiver(topFragment);
                            int updateRequest;
                            // trackingRequest is re-read under the lock; if resetTrackingState ran
                            // in the meantime, for example from a dismissed alert, the value is 0
                            // and the run winds down: wait cleared, state reset and taps allowed
                            // again.
                            synchronized (topFragment.lock) {
                                updateRequest = topFragment.trackingRequest;
                            }
                            if (updateRequest == 0) {
                                topFragment.settingViewWait(4);
                                Analytics.endEvent("deviceCommunicating");
                                topFragment.resetTrackingState();
                                topFragment.mClickedFlg = false;
                            } else {
                                // update()する項目を指定する
                                ArrayList<String> names = new ArrayList<>();
                                // The property list depends on PowerStatus.getPowerState of the
                                // request code: any state other than 1 asks for six items, the
                                // names, model and firmware; state 1 swaps ModelName for the
                                // status code, WebDAV scan support and feeder support, eight items
                                // in all.
                                if (PowerStatus.getPowerState(updateRequest) != 1) {
                                    names.add("DeviceName");
                                    names.add("ModelName");
                                    names.add("FirmMainName");
                                    names.add("FirmMainVersion");
                                    names.add("FirmControllerPlatformName");
                                    names.add("FirmControllerPlatformVersion");
                                } else {
                                    names.add("DeviceName");
                                    names.add("MFPStatusCode");
                                    names.add("WebDAVScanSupportType");
                                    names.add("DocumentFeederSupportType");
                                    names.add("FirmMainName");
                                    names.add("FirmMainVersion");
                                    names.add("FirmControllerPlatformName");
                                    names.add("FirmControllerPlatformVersion");
                                }
                                // The receiver is attached before update() so the result reaches
                                // DeviceUpdateReceiver; a non-zero return from update() is a start
                                // failure, handled here with the no-connection alert.
                                device.setUpdateReceiver(receiver);
                                if (device.update(names) != 0) {
                                    CNMLACmnLog.outObjectInfo(3, topFragment, "executeUpdateDevice",
                                            "[通信エラー]デバイス更新処理開始失敗.");
                                    topFragment.showOkAlert(6 == AppPrefsStore.getInstance().mode
                                            ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG" : "TOP_NO_CONNECTION_ALERT_TAG",
                                            R.string.ms_DeviceStatus_NoConnection);
                                    Analytics.endEvent("deviceCommunicating");
                                }
                            }
                        }
                    }
                    return;
                }
                // Reached only for requests 0 and 1, which need no update, so the request is
                // cleared and onResume can start request 1 again.
                synchronized (CNDETopFragment.this.lock) {
                    CNDETopFragment.this.trackingRequest = 0;
                }
            }

            @Override
            public void deviceTrackingNotify(@Nullable CNMLDeviceManager manager, @NonNull CNMLDevice device) {
            }
        });
        // trackingDevices gets a one-element list holding the device read at the start. A non-zero
        // return means tracking did not start, so both fields are cleared here; otherwise
        // trackingPending would make every later call return early.
        ArrayList<CNMLDevice> devices = new ArrayList<>();
        devices.add(defaultDevice);
        if (CNMLDeviceManager.trackingDevices(devices) != 0) {
            synchronized (lock) {
                trackingRequest = 0;
                trackingPending = false;
            }
            // Request 1 fails silently; the others get the scan-not-supported message and clear
            // the wait overlay.
            if (request != 1) {
                showOkAlert(6 == AppPrefsStore.getInstance().mode ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG"
                        : "TOP_HOM_SCAN_ALERT_TAG", R.string.ms_ScanNotSupported);
                settingViewWait(4);
                Analytics.endEvent("deviceCommunicating");
            }
        }
    }

    /**
     * デバイス選択状態のリフレッシュを行う.
     */
    public final void refreshDeviceStatus() {
        // getString needs an attached fragment, so a call before attach or after detach does
        // nothing.
        if (!isAdded()) {
            // まだ生成されていない場合なにもしない
            return;
        }
        // The defaults describe the no-device and unknown-status cases, and the branches below
        // overwrite only what they know. Visibility starts INVISIBLE, so the status icon and text
        // appear only for a device that was not registered by hand.
        String nameText = getString(R.string.gl_SearchByTap);
        String connectionType = "";
        int statusRsrcId = R.string.gl_Warning_Abbreviation;
        int visibility = View.INVISIBLE;
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        int statusRsrcImgId = R.drawable.ic_deviceinfo_status_warning;
        int imageRsrcId;
        if (device != null) {
            if (!device.isManuallyRegister()) {
                visibility = View.VISIBLE;
            }
            // デバイスアイコンの設定
            imageRsrcId = device.isManuallyRegister() ? R.drawable.d_top001_device_unknown
                    : "0".equals(device.getFunctionType()) ? R.drawable.d_top001_device_mfp
                    : R.drawable.d_top001_device_sfp;
            // デバイス名の設定
            nameText = device.getCustomName();
            // A custom name wins; an empty or null custom name falls back to the device name.
            if (CNMLJCmnUtil.isEmpty(nameText)) {
                nameText = device.getDeviceName();
            }
            // The connection type is filled only for a PrinterDevice when feature 3 is not restricted.
            // Otherwise the empty string clears any earlier text.
            if (!FeatureUtil.isRestricted(3, getActivity()) && device instanceof PrinterDevice) {
                connectionType = ((PrinterDevice) device).isWifiDirectConnection()
                        ? getString(R.string.gl_DeviceConnectionTypeDirectConnection)
                        : getString(R.string.gl_DeviceConnectionTypeLANConnection);
            }
            // デバイス状態の設定
            if (isDeviceCommunicationAllowed()) {
                // Printer status is tested first: a non-zero printer status shows disconnect when
                // either status is 2 and otherwise keeps the warning default. With printer 0,
                // scanner 0 shows ready, scanner 2 disconnect, other values warning. Example:
                // printer 1 and scanner 0 give warning; printer 0 and scanner 2 give disconnect.
                int printerStatus = device.getPrinterStatus();
                if (printerStatus != 0) {
                    if (printerStatus == 2 || device.getScannerStatus() == 2) {
                        statusRsrcId = R.string.gl_Disconnect_Abbreviation;
                        statusRsrcImgId = R.drawable.ic_deviceinfo_status_disconnect;
                    }
                } else if (device.getScannerStatus() != 2) {
                    if (device.getScannerStatus() == 0) {
                        statusRsrcImgId = R.drawable.ic_deviceinfo_status_ready;
                        statusRsrcId = R.string.gl_Ready;
                    }
                } else {
                    statusRsrcId = R.string.gl_Disconnect_Abbreviation;
                    statusRsrcImgId = R.drawable.ic_deviceinfo_status_disconnect;
                }
            } else {
                // ステータス未通信状態の場合、ステータスを表示しない
                statusRsrcId = R.string.gl_ConnectNeedTap;
            }
        } else {
            imageRsrcId = R.drawable.img_top_device_nolist;
        }
        // Each view comes from findViewById on the activity and several are set to null in
        // onDestroy, so every write is guarded.
        if (deviceImage != null) {
            ViewUtil.setImageResource(deviceImage, imageRsrcId);
        }
        if (deviceNameText != null) {
            deviceNameText.setText(nameText);
        }
        if (connectionTypeText != null) {
            connectionTypeText.setText(connectionType);
        }
        if (deviceStatusImage != null) {
            ViewUtil.setBackgroundResource(deviceStatusImage, statusRsrcImgId);
        }
        if (deviceStatusText != null) {
            deviceStatusText.setText(getString(statusRsrcId));
        }
        if (deviceStatusImage != null) {
            deviceStatusImage.setVisibility(visibility);
        }
        if (deviceStatusText != null) {
            deviceStatusText.setVisibility(visibility);
        }
        // デバイス未選択時の表示
        if (noDeviceImage != null) {
            // The no-device group is always reset to the nolist image and the tap prompt, so it is
            // current whenever the device group is hidden.
            ViewUtil.setImageResource(noDeviceImage, R.drawable.img_top_device_nolist);
        }
        if (noDeviceText != null) {
            noDeviceText.setText(getString(R.string.gl_SearchByTap));
        }
        // Exactly one of the two groups is visible: the device group when a default device exists,
        // otherwise the no-device group.
        if (device != null) {
            // デバイス選択状態
            if (deviceGroup != null) {
                deviceGroup.setVisibility(View.VISIBLE);
            }
            if (noDeviceGroup != null) {
                noDeviceGroup.setVisibility(View.GONE);
            }
        } else {
            // デバイス未選択状態
            if (deviceGroup != null) {
                deviceGroup.setVisibility(View.GONE);
            }
            if (noDeviceGroup != null) {
                noDeviceGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wi-Fi直接接続時の確認要否チェック.
     *
     * @return true:確認が必要
     */
    public final boolean isWifiDirectConfirmNeeded() {
        // Android 10.0(API29) 未満は処理終了
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        // 既に表示済のフラグがあれば処理終了
        if ("0".equals(appSettings.get("WifiDirectPrintConfirm"))) {
            // The flag becomes "0" when TopAlertListener.onDialogShown sees the Wi-Fi Direct
            // confirm tag, so the prompt appears at most once while that setting is kept.
            return false;
        }
        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
        // Only a PrinterDevice reports its connection type; any other default device, or none,
        // needs no confirmation. Example: API 30, flag unset, a Wi-Fi Direct printer and only
        // coarse location granted give true.
        RemotePrinter device = defaultDevice instanceof PrinterDevice ? (PrinterDevice) defaultDevice : null;
        // 位置情報の権限が両方許可されていれば確認不要
        return device != null && device.isWifiDirectConnection()
                && !(isAllowedPermission("android.permission.ACCESS_COARSE_LOCATION")
                && isAllowedPermission("android.permission.ACCESS_FINE_LOCATION"));
    }

    /**
     * デバイスと通信可能な状態か確認.
     *
     * @return true:通信可能
     */
    public final boolean isDeviceCommunicationAllowed() {
        // forceDeviceSelect is set only by onClick on the device area and is not cleared in this
        // class, so once set the check passes for the rest of this fragment's life.
        ScreenRouter router = currentFragmentState;
        if (router != null && ScreenType.HOM003_SPLASH == router.previousScreen) {
            // スプラッシュからの遷移時は、デバイス情報領域のタップ後のみ有効
            if (forceDeviceSelect) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * [MLS] ログイン要求.
     *
     * @return エラーコード
     */
    public final int requestLogin() {
        // Returns 1 when the default device is not a PrinterDevice or no user id is stored, otherwise
        // the code from login(). Every non-zero return has already shown the print release alert.
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        // Each failure path here ends the deviceCommunicating event that the caller started.
        if (!(device instanceof PrinterDevice)) {
            CNMLACmnLog.outObjectInfo(3, this, "requestLogin", "[通信エラー]デバイス未選択.");
            showPrintReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
            Analytics.endEvent("deviceCommunicating");
            return 1;
        }
        RemotePrinter expansionDevice = (PrinterDevice) device;
        String userId = UserInfo.getUserName();
        // A null user id stops the login; an empty one does not, as only null is tested.
        if (userId == null) {
            showPrintReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
            Analytics.endEvent("deviceCommunicating");
            return 1;
        }
        String password = UserInfo.getPassword();
        String domain = UserInfo.getDomainName();
        // The listener is set before login so the result reaches onLoginFinished. Only
        // the user id is checked; password and domain are passed as read.
        expansionDevice.listener = this;
        // A zero return means the request was sent; the outcome arrives later through
        // onLoginFinished.
        int ret = expansionDevice.requestLogin(userId, password, domain, true);
        if (ret != 0) {
            CNMLACmnLog.outObjectInfo(3, this, "requestLogin", "[通信エラー]MLS認証要求失敗.");
            showPrintReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
            Analytics.endEvent("deviceCommunicating");
        }
        return ret;
    }

    /**
     * トラッキング状態初期化.
     */
    public final void resetTrackingState() {
        // Clears both tracking fields under the lock, so the next executeTrackingDevice can start
        // and onResume can issue request 1 again.
        synchronized (lock) {
            trackingRequest = 0;
            trackingPending = false;
        }
    }

    /**
     * Direct接続の権限リクエスト.
     */
    public final void requestDirectConnectionPermission() {
        // Clears the tap guard first; with coarse and fine location both granted it continues
        // straight in allowedPermission(5), otherwise requestPermission is asked for both with
        // code 5.
        mClickedFlg = false;
        if (isAllowedPermission("android.permission.ACCESS_COARSE_LOCATION")
                && isAllowedPermission("android.permission.ACCESS_FINE_LOCATION")) {
            allowedPermission(5);
        } else {
            requestPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"}, 5);
        }
    }

    /**
     * BLEログインの権限リクエスト.
     */
    public final void requestBleLoginPermission() {
        // Same pattern as requestDirectConnectionPermission with code 6, which allowedPermission
        // routes to the BLE login checks.
        mClickedFlg = false;
        if (isAllowedPermission("android.permission.ACCESS_COARSE_LOCATION")
                && isAllowedPermission("android.permission.ACCESS_FINE_LOCATION")) {
            allowedPermission(6);
        } else {
            requestPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"}, 6);
        }
    }

    /**
     * ポップアップメニュー表示.
     *
     * @param view 表示位置のビュー
     * @return true:表示した
     */
    public final boolean showPopupMenu(View view) {
        // Returns false only for a null view, letting callers release mClickedFlg; any open menu
        // is dismissed first so at most one is shown.
        if (view == null) {
            return false;
        }
        dismissPopupMenu();
        final PopupMenu menu = new PopupMenu(getActivity(), view);
        popupMenu = menu;
        Menu items = menu.getMenu();
        menu.getMenuInflater().inflate(R.menu.top_menu, items);
        // On API 27 and lower the icons are forced on by reflection: the private mPopup field of
        // PopupMenu is read and setForceShowIcon(true) is invoked on it. Any failure is logged and
        // the menu still opens, without icons.
        if (Build.VERSION.SDK_INT <= 27) {
            // アイコンを強制表示する
            PopupMenu target = popupMenu;
            try {
                for (Field field : target.getClass().getDeclaredFields()) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(target);
                        Class.forName(menuPopupHelper.getClass().getName())
                                .getMethod("setForceShowIcon", boolean.class)
                                .invoke(menuPopupHelper, Boolean.TRUE);
                    }
                }
            } catch (NullPointerException | IllegalAccessException | IllegalArgumentException
                    | ClassNotFoundException | NoSuchMethodException | InvocationTargetException e) {
                CNMLACmnLog.out(e);
            }
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item sets the tap guard before switching or opening the help page;
                // returning false leaves the click unconsumed, and the dismiss listener releases
                // the guard when the menu closes.
                mClickedFlg = true;
                if (item.getItemId() == R.id.menu_appSetting) {
                    switchFragment(ScreenType.SET001_APP_SETTING);
                }
                if (item.getItemId() == R.id.menu_help) {
                    ViewUtil.openUrl(getActivity(), R.string.Common_AppHelpSiteUrl);
                }
                if (item.getItemId() == R.id.menu_information) {
                    switchFragment(ScreenType.ABT001_INFORMATION);
                }
                return false;
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu dismissedMenu) {
                // If an older menu's dismiss callback arrives after a new menu was stored, the
                // equals check keeps the field pointing at the new one.
                mClickedFlg = false;
                if (menu.equals(dismissedMenu)) {
                    popupMenu = null;
                }
            }
        });
        menu.show();
        return true;
    }

    /**
     * プリントリリース開始処理.
     */
    public final void startPrintRelease() {
        // Checks run in order: no device, hand-registered device, no local IP address; each shows
        // an alert and leaves tracking alone. Only the last branch shows the wait overlay, stops
        // polling and enters the tracking path with request 3.
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        if (device == null) {
            showOkAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_DeviceNotSelected);
        } else if (device.isManuallyRegister()) {
            showOkAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_PrintReleaseNotSupported);
        } else if (CNMLJCmnUtil.isEmpty(WifiUtil.getIpAddress())) {
            CNMLACmnLog.outObjectInfo(3, this, "onClick", "[通信エラー]プリントリリースボタンのタップ");
            showOkAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
        } else {
            mClickedFlg = true;
            // デバイス通信中はユーザ操作を無効にする
            settingViewWait(0);
            // デバイスの観測状態を停止する
            stopObservingDevice();
            // The analytics event starts here; the failure paths in tracking and login end it.
            Analytics.startEvent("deviceCommunicating");
            executeTrackingDevice(3);
        }
    }

    /**
     * 宛先送信開始処理.
     */
    public final void startProvideAddress() {
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        // In selected-printer mode the flow matches startPrintRelease with request 4. Otherwise
        // the send screen opens after permissions, asking for location only when feature 9 is
        // unrestricted and for the camera only when feature 2 is. Example: both restricted gives
        // an empty list and goes straight to allowedPermission(4).
        if (DialogUtils.isSelectedPrinterMode()) {
            if (device == null) {
                showOkAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_DeviceNotSelected);
            } else if (device.isManuallyRegister()) {
                showOkAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_SendPrinterNotSupported);
            } else if (CNMLJCmnUtil.isEmpty(WifiUtil.getIpAddress())) {
                CNMLACmnLog.outObjectInfo(3, this, "onClick", "[通信エラー]宛先送信ボタンのタップ.");
                showOkAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
            } else {
                mClickedFlg = true;
                Analytics.startEvent("deviceCommunicating");
                // デバイス通信中はユーザ操作を無効にする
                settingViewWait(0);
                // デバイスの観測状態を停止する
                stopObservingDevice();
                executeTrackingDevice(4);
            }
        } else {
            boolean isAllowed = true;
            ArrayList<String> permissions = new ArrayList<>();
            if (!FeatureUtil.isRestricted(9, getActivity())) {
                permissions.add("android.permission.ACCESS_COARSE_LOCATION");
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (!FeatureUtil.isRestricted(2, getActivity())) {
                permissions.add("android.permission.CAMERA");
            }
            if (permissions.size() != 0) {
                // One missing permission is enough to request the whole list again with code 4.
                for (String permission : permissions) {
                    if (!isAllowedPermission(permission)) {
                        isAllowed = false;
                        break;
                    }
                }
                if (isAllowed) {
                    allowedPermission(4);
                    return;
                }
                requestPermission(permissions.toArray(new String[0]), 4);
                return;
            }
            allowedPermission(4);
        }
    }

    /**
     * VNC接続開始処理.
     */
    public final void startVncViewer() {
        // Unlike print release, a hand-registered device is not rejected here. Tracking with
        // request 5 starts only after the note dialog is accepted, in TopAlertListener under the
        // VNC tag.
        if (CNMLDeviceManager.getDefaultDevice() == null) {
            showOkAlert("TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ms_DeviceNotSelected);
        } else if (CNMLJCmnUtil.isEmpty(WifiUtil.getIpAddress())) {
            CNMLACmnLog.outObjectInfo(3, this, "showVncViewer", "[通信エラー]VNCボタンのタップ");
            showOkAlert("TOP_NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection);
        } else {
            FragmentManager manager = ScreenRouter.instance.getFragmentManager();
            if (manager != null && manager.findFragmentByTag("VNC_VIEWER_CONNECTION_NOTE_ALERT_TAG") == null) {
                DialogShower.show(manager,
                        CNDEAlertDialog.newInstanceById(new TopAlertListener(),
                                R.string.ms_RemoteConnectionStart,
                                R.string.gl_Connect,
                                R.string.gl_Cancel, true), "VNC_VIEWER_CONNECTION_NOTE_ALERT_TAG");
            }
        }
    }

    /**
     * デバイスの観測を開始する.
     */
    public final void startObservingDevice() {
        // Does nothing while communication is held back after the splash. The task runs at once
        // and then every 10000 ms on the Timer's own thread, so observedDevice is written off the
        // main thread. A timer already held in pollingTimer is not cancelled, so callers stop
        // first or check for null.
        if (isDeviceCommunicationAllowed()) {
            (pollingTimer = new Timer()).schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each tick restarts observation on whatever device is default at that moment:
                    // the old receiver is detached and stopped, then a new DeviceObserveReceiver
                    // holding the current printer and scanner status is attached and started with
                    // no delay. Example: ticks at 0, 10 and 20 s start observation three times.
                    if (CNMLDeviceManager.getDefaultDevice() != null) {
                        CNDETopFragment fragment = CNDETopFragment.this;
                        CNMLACmnLog.outStaticMethod(3, CNDETopFragment.class.getName(), "executeObserveDevice");
                        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                        if (device != null) {
                            fragment.observedDevice = device;
                            int printerStatus = device.getPrinterStatus();
                            int scannerStatus = device.getScannerStatus();
                            DeviceObserveReceiver receiver =
                                    new DeviceObserveReceiver(fragment, printerStatus, scannerStatus);
                            device.setObserveReceiver(null);
                            device.stopObserveDeviceStatus();
                            device.setObserveReceiver(receiver);
                            device.startObserveDeviceStatus(0L, false);
                        }
                    }
                }
            }, 0L, 10000L);
        }
    }

    /**
     * デバイスの観測を停止する.
     */
    public final void stopObservingDevice() {
        CNMLACmnLog.outObjectMethod(3, this, "stopPollingDeviceObserve");
        // The timer is cancelled first so no further tick is scheduled; observedDevice, the device
        // the last tick attached to, can differ from the current default, which is why it is kept
        // in its own field.
        Timer timer = pollingTimer;
        if (timer != null) {
            timer.cancel();
            pollingTimer = null;
        }
        if (observedDevice != null) {
            observedDevice.setObserveReceiver(null);
        }
        if (observedDevice != null) {
            observedDevice.stopObserveDeviceStatus();
        }
        observedDevice = null;
    }

    @Override
    public void allowedPermission(int code) {
        // Receives the code given to requestPermission: 3 capture, 4 send address, 5 direct
        // connection, 6 BLE login; any other code does nothing. Without an activity listener the
        // request is handled as refused.
        if (mActivityListener == null) {
            notAllowedPermission();
            return;
        }
        if (code != 3) {
            if (code != 4) {
                boolean bluetoothOn = false;
                if (code != 5) {
                    if (code == 6) {
                        // BLEログイン
                        if ("NOTIFY_ONCE_CHIP".equals(PrefValueStore.getValue("AdvertiseBleChipType", null))) {
                            showOkAlert("TOP_LOGIN_CANNOT_USE_TAG", R.string.ms_BLELoginCannotUse);
                        } else if (LocationPermissionUtil.isLocationEnabled()) {
                            // Bluetooth有効チェック
                            Activity activity = getActivity();
                            if (activity != null) {
                                PackageManager packageManager = activity.getPackageManager();
                                if (packageManager != null
                                        && packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                                    // A device without the LE feature or without an adapter is
                                    // treated as Bluetooth off.
                                    BluetoothAdapter adapter = ((BluetoothManager) activity
                                            .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                                    if (adapter != null) {
                                        bluetoothOn = adapter.isEnabled();
                                    }
                                }
                            }
                            if (bluetoothOn) {
                                // Registered devices are counted here, not the default device;
                                // with none, the cancel alert offers the BLE search screen.
                                if (CNMLDeviceManager.getRegisteredDevices().size() > 0) {
                                    if (!"1".equals(PrefValueStore.getValue("UserInfoGuestLogin", null))) {
                                        if (!CNMLJCmnUtil.isEmpty(UserInfo.getUserName())) {
                                            Analytics.startEvent("bleRunning");
                                            AnalyticsLogger.log(122);
                                            AnalyticsLogger.send();
                                            mClickedFlg = true;
                                            // 戻り先を保持する
                                            AppContextHolder.lastFragmentType = getFragmentType();
                                            switchFragment(ScreenType.BLE025_LOGIN);
                                        } else {
                                            showOkAlert("TOP_USER_INFO_NOT_SETTING_TAG",
                                                    R.string.ms_UserInfoNotSetting);
                                        }
                                    } else {
                                        // ゲストユーザ状態では開始不可
                                        showOkAlert("TOP_USER_INFO_NOT_LOGIN_GUEST_TAG",
                                                R.string.ms_UserInfoNotLoginGuestUser);
                                    }
                                } else {
                                    // 登録デバイス無し
                                    showCancelAlert("TOP_LOGIN_NOT_REGISTERED_DEVICE",
                                            R.string.ms_BLELoginNeedRegisterDevice,
                                            R.string.gl_Cancel);
                                }
                            } else {
                                showOkAlert("TOP_DISABLE_BLUETOOTH_ALERT_TAG", R.string.ms_DisableBluetooth);
                            }
                        } else {
                            // ロケーションサービス無効
                            showOkAlert("COMMON_LOCATION_OFF_TAG", R.string.ms_DisableLocation);
                        }
                    }
                } else if (!LocationPermissionUtil.isLocationEnabled()) {
                    // ロケーションサービス無効
                    showOkAlert("COMMON_LOCATION_OFF_TAG", R.string.ms_DisableLocation);
                } else {
                    // Bluetooth有効チェック
                    Activity activity = getActivity();
                    // Direct connection needs location on and Bluetooth LE enabled; the same
                    // feature and adapter tests as the BLE path decide bluetoothOn.
                    PackageManager packageManager;
                    BluetoothAdapter adapter;
                    if (activity != null && (packageManager = activity.getPackageManager()) != null
                            && packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                            && (adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE))
                            .getAdapter()) != null) {
                        bluetoothOn = adapter.isEnabled();
                    }
                    if (!bluetoothOn) {
                        showOkAlert("TOP_DISABLE_BLUETOOTH_ALERT_TAG", R.string.ms_DisableBluetooth);
                    } else {
                        // The listener is tested again before switching; if it is gone, the guard
                        // stays released and no switch happens.
                        mClickedFlg = false;
                        if (mActivityListener != null) {
                            mClickedFlg = true;
                            // 戻り先を保持する
                            AppContextHolder.directConnectReturn = getFragmentType();
                            Analytics.startEvent("bleRunning");
                            AnalyticsLogger.log(97);
                            AnalyticsLogger.send();
                            switchFragment(ScreenType.DIRECT_CONNECT);
                        }
                    }
                }
            } else {
                // 宛先送信処理
                AnalyticsLogger.log(100);
                AnalyticsLogger.send();
                mClickedFlg = true;
                AppContextHolder.sendProvideReturn = getFragmentType();
                switchFragment(ScreenType.SEND_PROVIDE_ADDRESS);
            }
        } else {
            mClickedFlg = true;
            // Capture in mode 4 forces a folder pick for the explicit intent and clears any
            // earlier explicit path; without SAF permission the save-folder guide is shown. The
            // guides lead to requestOpenDocumentTree with codes 401 and 101, and onActivityResult
            // then opens the camera.
            if (4 == AppPrefsStore.getInstance().mode) {
                AppContextHolder.explicitSavePath = null;
                // 任意のフォルダを選択させるダイアログを表示する
                showOkAlert("TOP_SAF_SELECT_FOLDER_GUIDE_EXPLICIT_INTENT_CAPTURE_TAG",
                        R.string.ms_requestSelectExplicitIntentSavePath);
            } else if (!isAllowSAFPermission()) {
                showOkAlert("TOP_SAF_SELECT_FOLDER_GUIDE_CAPTURE_TAG", R.string.ms_requestSelectSavePath);
            } else {
                // Capture処理遷移
                Analytics.startEvent("captureRunning");
                ReviseBundle imageBundle = new ReviseBundle((String) null, (String) null);
                switchFragment(ScreenType.CAMERA_APP, "CEDECaptureToCaptureTrapezoidReviseBundle", imageBundle);
            }
        }
    }

    @Override
    public boolean beforeSwitchFragment() {
        // Runs before a screen switch: polling and observation stop, a pending update on the
        // default device is cancelled with its receiver removed, and device tracking is cancelled
        // with its receiver cleared. The tracking fields are not reset here, and the method always
        // returns true.
        super.beforeSwitchFragment();
        // デバイスの観測状態を停止する
        stopObservingDevice();
        observedDevice = null;
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        if (device != null) {
            device.setUpdateReceiver(null);
            device.cancelUpdate();
        }
        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();
        return true;
    }

    @Override
    public void finishNfcTouchNotify(@Nullable RegisterResult.RegisterResultCode resultCode) {
        // Runs whatever the result code; polling restarts only when no timer is running, since
        // startObservingDevice does not cancel an existing one.
        refreshDeviceStatus();
        // ポーリングタイマーが動いていなければ開始する
        if (pollingTimer == null) {
            startObservingDevice();
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.TOP001_TOP;
    }

    @Override
    public void notAllowedPermission() {
        // A refused permission releases the tap guard and hides the wait overlay; nothing else is
        // undone.
        mClickedFlg = false;
        settingViewWait(4);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        ScreenType splash = ScreenType.HOM003_SPLASH;
        super.onActivityCreated(savedState);
        // デバイストラッキング状態初期化
        trackingRequest = 0;
        trackingPending = false;
        // AppPrefsStore is cleared on every creation except right after the splash, so values
        // stored before the first top screen survive only that first visit.
        ScreenRouter router = currentFragmentState;
        if (router != null && router.previousScreen != splash) {
            AppPrefsStore.getInstance().clear();
        }
        // Direct接続で登録したデバイスを保存する
        CNMLDevice pendingDevice = AppContextHolder.pendingDeviceForSDK26;
        if (pendingDevice != null) {
            if (pendingDevice instanceof PrinterDevice) {
                RemotePrinter bleDevice = (PrinterDevice) pendingDevice;
                // Only a PrinterDevice last connected as "Direct" with a non-empty address is
                // written to the "DirectConnectingDevice" preferences, which the function grid
                // reads later in this method for its connecting subtitle. Entries with a null key
                // or value are skipped, and commit runs only if one was written.
                if ("Direct".equals(bleDevice.getLastConnectedType())
                        && !CNMLJCmnUtil.isEmpty(bleDevice.getAddress())) {
                    SharedPreferences preferences =
                            AppContextHolder.appContext.getSharedPreferences("DirectConnectingDevice", 0);
                    HashMap<String, String> deviceMap = pendingDevice.getMap();
                    SharedPreferences.Editor editor = preferences.edit();
                    if (editor != null) {
                        boolean writeRequest = false;
                        for (Map.Entry<String, String> entry : deviceMap.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (key != null && value != null) {
                                editor.putString(entry.getKey(), entry.getValue());
                                writeRequest = true;
                            }
                        }
                        if (writeRequest) {
                            // データがある場合のみ書き込みを実施
                            editor.commit();
                        }
                    }
                    // The tap guard stays set until TopAlertListener.onDialogShown releases it
                    // when this alert appears.
                    setClickedFlg(true);
                    showOkAlert("DIRECT_CONNECT_DEVICE_REGISTERED", R.string.ms_DirectDisconnection);
                }
            }
            // Every pending device is registered and the pending slot cleared, whether or not it
            // was persisted above.
            AppContextHolder.registerDevice(pendingDevice);
            AppContextHolder.pendingDeviceForSDK26 = null;
            AnalyticsLogger.reset();
        }
        AppContextHolder.topFragmentType = getFragmentType();
        Analytics.reset();
        // キャッシュ破棄
        CacheManager.getInstance().clear();
        CNMLImageCacheManager.getInstance().evictAll(false);
        AppContextHolder.pendingIntentState = null;
        AppContextHolder.pendingBundle = null;

        // Views are looked up on the activity, not on this fragment's view; an id missing from the
        // current layout leaves the field null, and the listener and visibility code below checks
        // each one.
        printerImage = (ImageView) getActivity().findViewById(R.id.top01_img_printer);
        titleImage = (ImageView) getActivity().findViewById(R.id.top01_img_title);
        menuFrame = (FrameLayout) getActivity().findViewById(R.id.top01_frame_menu);
        menuImage = (ImageView) getActivity().findViewById(R.id.top01_img_menu);
        deviceGroup = (ViewGroup) getActivity().findViewById(R.id.top01_vg_device);
        deviceImage = (ImageView) getActivity().findViewById(R.id.top01_img_device);
        deviceNameText = (TextView) getActivity().findViewById(R.id.top01_text_device);
        connectionTypeText = (TextView) getActivity().findViewById(R.id.top01_text_connection_type);
        deviceStatusImage = (ImageView) getActivity().findViewById(R.id.top01_img_device_status);
        deviceStatusText = (TextView) getActivity().findViewById(R.id.top01_text_device_status);
        noDeviceGroup = (ViewGroup) getActivity().findViewById(R.id.top01_vg_no_device);
        noDeviceImage = (ImageView) getActivity().findViewById(R.id.top01_img_no_device);
        noDeviceText = (TextView) getActivity().findViewById(R.id.top01_text_no_device);
        documentGroup = (ViewGroup) getActivity().findViewById(R.id.top01_vg_document);
        documentImage = (ImageView) getActivity().findViewById(R.id.top01_img_document);
        scanGroup = (ViewGroup) getActivity().findViewById(R.id.top01_vg_scan);
        scanIcon = (ImageView) getActivity().findViewById(R.id.top01_img_scan);
        captureGroup = (ViewGroup) getActivity().findViewById(R.id.top01_vg_capture);
        captureIcon = (ImageView) getActivity().findViewById(R.id.top01_img_capture);
        waitGroup = (ViewGroup) getActivity().findViewById(R.id.top_include_wait);
        functionSeparator = getActivity().findViewById(R.id.top01_function_separator);
        otherFunctionGrid = (GridView) getActivity().findViewById(R.id.top01_grid_otherfunction);
        // ガイド部分
        guideLayout = (ViewGroup) getActivity().findViewById(R.id.top01_relative_guide);
        guideArrowLeft = (ImageView) getActivity().findViewById(R.id.top01_img_guide_arrow_left);
        guideArrowRight = (ImageView) getActivity().findViewById(R.id.top01_img_guide_arrow_right);
        guideArrowBottom = (ImageView) getActivity().findViewById(R.id.top01_img_guide_arrow_bottom);
        guideBottomGroup = (ViewGroup) getActivity().findViewById(R.id.top01_vg_guide_bottom);

        ViewUtil.setImageResource(printerImage, R.drawable.d_top_selector_printer_list);
        ViewUtil.setImageResource(titleImage, R.drawable.ic_top_applogo);
        ViewUtil.setBackgroundResource(menuFrame, R.drawable.d_top001_selector_menu);
        ViewUtil.setImageResource(menuImage, R.drawable.ic_top_menu_nml);
        ViewUtil.setImageResource(guideArrowLeft, R.drawable.img_guide_arrow_left);
        ViewUtil.setImageResource(guideArrowRight, R.drawable.img_guide_arrow_right);
        ViewUtil.setImageResource(guideArrowBottom, R.drawable.img_guide_arrow_left);
        ViewUtil.setImageResource(documentImage, R.drawable.ic_top_document);
        ViewUtil.setImageResource(scanIcon, R.drawable.ic_top_scan);
        ViewUtil.setImageResource(captureIcon, R.drawable.ic_top_camera);

        // Every tap target routes to onClick on this fragment, which dispatches by view id.
        if (printerImage != null) {
            printerImage.setOnClickListener(this);
        }
        if (menuFrame != null) {
            menuFrame.setOnClickListener(this);
        }
        if (deviceGroup != null) {
            deviceGroup.setOnClickListener(this);
        }
        if (documentGroup != null) {
            documentGroup.setOnClickListener(this);
        }
        if (scanGroup != null) {
            scanGroup.setOnClickListener(this);
        }
        if (captureGroup != null) {
            captureGroup.setOnClickListener(this);
        }
        if (guideLayout != null) {
            guideLayout.setOnClickListener(this);
        }
        // Feature 1 removes the capture group; feature 6 only makes the separator invisible, so
        // its space stays.
        if (FeatureUtil.isRestricted(1, getActivity())) {
            if (captureGroup != null) {
                captureGroup.setVisibility(View.GONE);
            }
        }
        if (FeatureUtil.isRestricted(6, getActivity())) {
            if (functionSeparator != null) {
                functionSeparator.setVisibility(View.INVISIBLE);
            }
        }
        // These shared statics are reset on each creation, so no device or cooperation state from
        // an earlier screen carries over.
        observedDevice = null;
        AppContextHolder.lastDevice = null;
        CooperationState.current = null;

        // 保存データが読み出せない場合は初期値を再設定する
        boolean isRestoreError = false;
        // A key that is stored but reads back as null is reset to an empty string and sets
        // isRestoreError, which later shows the user-data error in the startup chain. Example:
        // "UserInfoPassword" present but unreadable becomes "" and the flag is set.
        SharedPreferences valueStorePreference = PrefValueStore.preferences;
        ArrayList<String> valueStoreKeys = new ArrayList<>();
        valueStoreKeys.add("UserInfoPassword");
        for (String key : valueStoreKeys) {
            if (key != null && valueStorePreference.contains(key) && PrefValueStore.getValue(key, null) == null) {
                PrefValueStore.setValue(key, "");
                isRestoreError = true;
            }
        }
        // The same repair for the two password keys kept in PrefsStore, skipped when its
        // preferences are not loaded.
        if (PrefsStore.prefs != null) {
            ArrayList<String> preferenceStoreKeys = new ArrayList<>();
            preferenceStoreKeys.add("JobAccountPassword");
            preferenceStoreKeys.add("UserAuthenticationPassword");
            for (String key : preferenceStoreKeys) {
                if (key != null && PrefsStore.prefs.contains(key)
                        && PrefsStore.prefs.getString(key, null) == null) {
                    PrefsStore.putPreference(key, "");
                    isRestoreError = true;
                }
            }
        }
        // With a screen reader on, the guide setting is set to "0" before it is read below, so the
        // guide is hidden.
        if (ViewUtil.isScreenReaderOn()) {
            // ユーザガイドの表示はしない
            appSettings.put("guide", "0");
        }
        // ユーザガイド表示有無を設定から取得
        int guideVisibility = "1".equals(appSettings.get("guide")) ? View.VISIBLE : View.GONE;
        if (guideLayout != null) {
            guideLayout.setVisibility(guideVisibility);
        }
        boolean isExpire = false;
        if (AppContextHolder.expirationCheckEnabled) {
            // The date is formatted as zero-padded "yyyy/MM/dd", so plain string comparison with
            // the fixed cutoff orders like the calendar, and the cutoff day itself counts as
            // expired. The check runs only when expirationCheckEnabled is set.
            long currentTime = System.currentTimeMillis();
            Locale locale = Locale.getDefault();
            if (new SimpleDateFormat("yyyy/MM/dd", locale).format(Long.valueOf(currentTime))
                    .compareTo("2021/10/01") >= 0) {
                isExpire = true;
            }
        }
        if (isExpire) {
            // 有効期限切れダイアログを表示
            if (router != null && router.previousScreen == splash) {
                showOkAlertWithDelay("TOP_EXPIRATION_ALERT_TAG", R.string.ms_AppExpired,
                        AppContextHolder.delayAlerts);
            }
        } else if (AppContextHolder.appLaunchState != 5) {
            if (router != null && router.previousScreen == splash) {
                // Only the first applicable startup alert is shown here; TopAlertListener shows
                // the next one when it is dismissed, in the order plugin install, user-data error,
                // screen-reader language, battery saver, Wi-Fi Direct confirm. break alertCheck
                // leaves after the plugin alert, and the plugin flag below is still written.
                alertCheck:
                {
                    // A launch with a non-MAIN action and a non-zero mode is handled as an
                    // app-cooperation intent.
                    if (!"android.intent.action.MAIN".equals(AppContextHolder.launchAction)
                            && AppPrefsStore.getInstance().mode != 0) {
                        // Intent経由の起動
                        List<Uri> uris = AppContextHolder.launchUris;
                        // More than 20 URIs gets the over-limit message, while exactly 20 passes.
                        // The delayed form uses DelayedAlertRunnable with the same 500 ms pattern
                        // as showOkAlertWithDelay.
                        if (uris != null && uris.size() > 20) {
                            String message = String.format(getString(R.string.ms_AppCooperation_TargetOver),
                                    Integer.valueOf(20));
                            if (AppContextHolder.delayAlerts) {
                                settingViewWait(0);
                                AppContextHolder.delayAlerts = false;
                                handler.postDelayed(new DelayedAlertRunnable(this,
                                        "TOP_INTENT_TARGET_OVER_ALERT_TAG", message), 500L);
                            } else {
                                showMessageAlert("TOP_INTENT_TARGET_OVER_ALERT_TAG", message);
                            }
                        } else {
                            // IntentState.alerted is static, so the not-support alert shows on the
                            // first such creation only; later creations show the wait, refresh the
                            // device and, in mode 1, run FileSupportChecker on the URIs, alerting
                            // only when check returns non-zero.
                            if (!IntentState.alerted) {
                                IntentState.alerted = true;
                                showOkAlertWithDelay("TOP_INTENT_NOT_SUPPORT_ALERT_TAG",
                                        R.string.ms_AppCooperation_NotSupport, AppContextHolder.delayAlerts);
                            } else {
                                settingViewWait(0);
                                refreshDeviceStatus();
                                if (AppPrefsStore.getInstance().mode == 1) {
                                    FileSupportChecker.listener = this;
                                    if (FileSupportChecker.check(uris) != 0) {
                                        showOkAlertWithDelay("TOP_INTENT_NOT_SUPPORT_ALERT_TAG",
                                                R.string.ms_AppCooperation_NotSupport,
                                                AppContextHolder.delayAlerts);
                                    }
                                }
                            }
                        }
                    } else {
                        // The plugin check runs only while the stored flag is "0";
                        // NameNotFoundException counts as not installed, and feature 8 suppresses
                        // the prompt.
                        if (appSettings.get("printServicePluginInstallMessage").equals("0")) {
                            // プリントサービスプラグインのインストール確認
                            Context appContext = AppContextHolder.appContext;
                            PackageManager packageManager = appContext.getPackageManager();
                            boolean installed;
                            try {
                                installed = packageManager.getPackageInfo(
                                        "jp.co.fenrovex.android.printservice.plugin", 128) != null;
                            } catch (PackageManager.NameNotFoundException e) {
                                CNMLACmnLog.outObjectInfo(0, appContext, "isAvailablePrintServicePluginInstalled",
                                        "Plugin package not installed.");
                                installed = false;
                            }
                            if (!installed && !FeatureUtil.isRestricted(8, getActivity())) {
                                showCancelAlertWithDelay("TOP_PRINT_SERVICE_PLUGIN_INSTALL_ALERT_TAG",
                                        R.string.ms_PrintServicePluginInstall,
                                        R.string.gl_Cancel, AppContextHolder.delayAlerts);
                                break alertCheck;
                            }
                        }
                        // A restore error takes priority over the remaining checks; its dismissal
                        // continues with the language, battery-saver and Wi-Fi Direct checks.
                        if (isRestoreError) {
                            // ユーザ情報読み出し失敗
                            showOkAlertWithDelay("TOP_PREFERENCE_ERROR_ALERT_TAG",
                                    R.string.ms_GetUserDataError, AppContextHolder.delayAlerts);
                        } else {
                            String language = Locale.getDefault().getLanguage();
                            if (ViewUtil.isScreenReaderOn() && !supportedLanguages.contains(language)) {
                                showOkAlertWithDelay("SCREEN_READER_NOT_SUPPORT_LANGUAGE_ALERT_TAG",
                                        R.string.ms_NotSupportLanguageForScreenReader,
                                        AppContextHolder.delayAlerts);
                            } else if (ViewUtil.isBatterySaverOn()) {
                                showOkAlertWithDelay("TOP_BATTERY_SAVER_ENABLE_ALERT_TAG",
                                        R.string.ms_BatterySaverEnableWarning, AppContextHolder.delayAlerts);
                            } else if (isWifiDirectConfirmNeeded()) {
                                showCancelAlertWithDelay("TOP_WIFI_DIRECT_PRINT_CONFIRM_ALERT_TAG",
                                        R.string.ms_ConfirmWifiDirectUse,
                                        R.string.gl_Cancel, AppContextHolder.delayAlerts);
                            }
                        }
                    }
                }
                // Written after every post-splash creation, so later creations skip the plugin
                // install check.
                appSettings.put("printServicePluginInstallMessage", "1");
            } else if (router != null && router.previousScreen == ScreenType.PRINT_RELEASE) {
                // 保持エラーのチェック
                int errorValue = AppContextHolder.pendingErrorId;
                AppContextHolder.pendingErrorId = 0;
                if (errorValue == R.string.ms_SessionTimeoutOccurred
                        || errorValue == R.string.ms_LoadWebFailed) {
                    mClickedFlg = true;
                    showOkAlert("TOP_PRINT_RELEASE_ERROR_ALERT_TAG", errorValue);
                }
            } else if (isWifiDirectConfirmNeeded()) {
                showCancelAlertWithDelay("TOP_WIFI_DIRECT_PRINT_CONFIRM_ALERT_TAG",
                        R.string.ms_ConfirmWifiDirectUse,
                        R.string.gl_Cancel, AppContextHolder.delayAlerts);
            }
        }
        // Modes 2, 3 and 4 get the invalid-parameter alert under the not-support tag, so
        // dismissing it leaves the app. Mode 3 with Command "Scan" is switched to mode 6 first,
        // which makes later scan alerts use that tag as well.
        if (AppPrefsStore.getInstance().mode == 2) {
            showOkAlertWithDelay("TOP_INTENT_NOT_SUPPORT_ALERT_TAG",
                    R.string.ms_AppCooperation_InvalidParameter, AppContextHolder.delayAlerts);
        } else if (AppPrefsStore.getInstance().mode == 4) {
            showOkAlertWithDelay("TOP_INTENT_NOT_SUPPORT_ALERT_TAG",
                    R.string.ms_AppCooperation_InvalidParameter, AppContextHolder.delayAlerts);
        } else if (AppPrefsStore.getInstance().mode == 3) {
            if ("Scan".equals(AppPrefsStore.getInstance().extras.get("Command"))) {
                AppPrefsStore.getInstance().mode = 6;
            }
            showOkAlertWithDelay("TOP_INTENT_NOT_SUPPORT_ALERT_TAG",
                    R.string.ms_AppCooperation_InvalidParameter, AppContextHolder.delayAlerts);
        }
        // The grid lists only shortcut items whose label is one of five functions and whose
        // feature is unrestricted; every other item is dropped. Example: a print release shortcut
        // shows unless feature 5 is restricted, direct connection and BLE login both depend on
        // feature 9, and a non-shortcut item never shows.
        GridView grid = otherFunctionGrid;
        if (grid != null) {
            // その他機能の一覧を作成する
            Context appContext = AppContextHolder.appContext;
            SplashSettingsStore store = functionList;
            FragmentActivity activity = getActivity();
            ArrayList<Item> visibleFunctions = new ArrayList<>();
            for (Item item : store.loadItems(appContext)) {
                boolean hidden;
                if (item.shortcut) {
                    int titleId = item.labelResId;
                    if (titleId == R.string.gl_DirectConnection) {
                        hidden = FeatureUtil.isRestricted(9, activity);
                    } else if (titleId == R.string.gl_PrintRelease) {
                        hidden = FeatureUtil.isRestricted(5, activity);
                    } else if (titleId == R.string.gl_SendSetting) {
                        hidden = FeatureUtil.isRestricted(4, activity);
                    } else if (titleId == R.string.gl_BLELogin) {
                        hidden = FeatureUtil.isRestricted(9, activity);
                    } else if (titleId == R.string.gl_RemoteConnection) {
                        hidden = FeatureUtil.isRestricted(10, activity);
                    } else {
                        hidden = true;
                    }
                } else {
                    hidden = true;
                }
                if (!hidden) {
                    visibleFunctions.add(item);
                }
            }
            grid.setAdapter(new FunctionGridAdapter(appContext, visibleFunctions, this));
            // An empty grid makes the lower guide group invisible while keeping its space.
            if (otherFunctionGrid.getAdapter().getCount() == 0) {
                if (guideBottomGroup != null) {
                    guideBottomGroup.setVisibility(View.INVISIBLE);
                }
            }
            if (otherFunctionGrid.getAdapter() instanceof FunctionGridAdapter) {
                // Direct接続中のデバイスがあれば表示する
                HashMap<String, String> map = null;
                // Rebuilds the device saved by the Direct block above from the preferences; only
                // String values are used, and the subtitle is set only when at least one entry
                // exists.
                for (Map.Entry<String, ?> entry : AppContextHolder.appContext
                        .getSharedPreferences("DirectConnectingDevice", 0).getAll().entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (key != null && value instanceof String) {
                        if (map == null) {
                            map = new HashMap<>();
                        }
                        map.put(key, (String) value);
                    }
                }
                if (map != null) {
                    CNMLDevice device = new PrinterDevice(map);
                    // The subtitle is the connecting label followed directly by the stored device
                    // name.
                    String subtitle = getString(R.string.gl_DirectConnectionConnecting) + device.getDeviceName();
                    FunctionGridAdapter adapter = (FunctionGridAdapter) otherFunctionGrid.getAdapter();
                    adapter.subtitle = subtitle;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // ポップアップメニューを閉じる
        dismissPopupMenu();
        // delayAlerts is used up by this creation; later alerts appear without the extra wait.
        AppContextHolder.delayAlerts = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScreenType cameraApp = ScreenType.CAMERA_APP;
        super.onActivityResult(requestCode, resultCode, data);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityResult",
                "requestCode:" + requestCode + " resultCode:" + resultCode);
        // URIのアクセス権限を永続化する際のフラグ
        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Request codes pair with requestOpenDocumentTree in TopAlertListener: 100 and 400
        // continue to scan through tracking request 2, while 101 and 401 open the camera. 100 and
        // 101 store the folder in the FileSavePathSetting setting, 400 and 401 only in
        // AppContextHolder.explicitSavePath. 1000 is the document picker.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    // 保存先フォルダが選択された場合
                    Uri uri = data.getData();
                    AppContextHolder.appContext.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    appSettings.put("FileSavePathSetting", uri.toString());
                    // Without the activity listener nothing starts, and the tap guard is released
                    // at the end.
                    if (mActivityListener != null) {
                        mClickedFlg = true;
                        settingViewWait(0);
                        Analytics.startEvent("deviceCommunicating");
                        executeTrackingDevice(2);
                        return;
                    }
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    AppContextHolder.appContext.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    appSettings.put("FileSavePathSetting", uri.toString());
                    // Capture処理遷移
                    Analytics.startEvent("captureRunning");
                    switchFragment(cameraApp, "CEDECaptureToCaptureTrapezoidReviseBundle",
                            new ReviseBundle((String) null, (String) null));
                    return;
                }
                break;
            case 400:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    AppContextHolder.appContext.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    AppContextHolder.explicitSavePath = uri.toString();
                    if (mActivityListener != null) {
                        mClickedFlg = true;
                        settingViewWait(0);
                        Analytics.startEvent("deviceCommunicating");
                        executeTrackingDevice(2);
                        return;
                    }
                }
                break;
            case 401:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    AppContextHolder.appContext.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    AppContextHolder.explicitSavePath = uri.toString();
                    // Capture処理遷移
                    Analytics.startEvent("captureRunning");
                    switchFragment(cameraApp, "CEDECaptureToCaptureTrapezoidReviseBundle",
                            new ReviseBundle((String) null, (String) null));
                    return;
                }
                break;
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    settingViewWait(0);
                    ArrayList<Uri> uriList = new ArrayList<>();
                    // A single data URI takes precedence over ClipData, and null clip items are
                    // skipped. Example: three files picked without a data URI give three URIs from
                    // ClipData.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            uriList = new ArrayList<>();
                            uriList.add(uri);
                        } else {
                            ClipData clipData = data.getClipData();
                            if (clipData != null && clipData.getItemCount() > 0) {
                                uriList = new ArrayList<>();
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    if (item != null) {
                                        uriList.add(item.getUri());
                                    }
                                }
                            } else {
                                uriList = null;
                            }
                        }
                    } else {
                        uriList = null;
                    }
                    // No URIs, or no result data at all, gets a toast instead of an alert.
                    if (CNMLJCmnUtil.isEmpty(uriList)) {
                        ToastUtil.show(getString(R.string.ms_AppCooperation_CouldNotAccept), 0);
                        settingViewWait(4);
                        break;
                    }
                    // アプリ内部ディレクトリのファイルが選択されたかのチェック
                    Context appContext = AppContextHolder.appContext;
                    boolean isSelfDirectory = false;
                    if (uriList != null && uriList.size() != 0 && appContext != null) {
                        // The app's own directory is taken from the package name onward in
                        // CNMLPathUtil.getPath(8), and any URI whose text contains it is refused.
                        // Example: a path "/x/<pkg>/files" gives "<pkg>/files", so a URI
                        // containing "<pkg>/files" is rejected.
                        String appDirectory = null;
                        String path = CNMLPathUtil.getPath(8);
                        String packageName = appContext.getPackageName();
                        if (path != null && packageName != null) {
                            int indexOf = path.indexOf(packageName);
                            if (indexOf >= 0) {
                                appDirectory = path.substring(indexOf);
                            }
                        }
                        if (appDirectory != null) {
                            for (Uri uri : uriList) {
                                if (uri != null) {
                                    String uriString = uri.toString();
                                    if (uriString != null && uriString.contains(appDirectory)) {
                                        isSelfDirectory = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (isSelfDirectory) {
                        ToastUtil.show(getString(R.string.ms_AppCooperation_CouldNotAccept), 0);
                        settingViewWait(4);
                        break;
                    }
                    // More than 20 URIs is refused; otherwise a FileSupportOperation is queued
                    // under the name CheckFileSupport and reports back to onFileSupportChecked.
                    if (uriList.size() > 20) {
                        showMessageAlert("DOCUMENT_INTENT_TARGET_OVER_ALERT_TAG",
                                String.format(getString(R.string.ms_AppCooperation_TargetOver),
                                        Integer.valueOf(20)));
                    } else {
                        FileSupportOperation operation = new FileSupportOperation(uriList);
                        operation.listener = this;
                        CNMLOperationManager.addOperation("CheckFileSupport", operation);
                    }
                }
                break;
            default:
                break;
        }
        // Every path that does not return releases the tap guard, including cancelled pickers and
        // unknown codes.
        mClickedFlg = false;
    }

    // 物理ボタン：戻るキー押下.
    @Override
    public boolean onBackKey() {
        // A tap already in progress consumes the back key; otherwise the guard is set and false
        // lets the caller handle back.
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;
        return false;
    }

    @Override
    public void onClick(View view) {
        // mClickedFlg allows one action at a time; it is released by dialog shown callbacks,
        // dismiss handlers, refusals or the next screen.
        if (view == null || mClickedFlg) {
            return;
        }
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        if (view.getId() == R.id.top01_img_printer) {
            // プリンター選択ボタン
            AnalyticsLogger.log(104);
            AnalyticsLogger.send();
            mClickedFlg = true;
            switchFragment(ScreenType.DTC001_SELECT_DEVICE);
            Analytics.startEvent("deviceChoosing");
        } else if (view.getId() == R.id.top01_vg_scan) {
            // The guard and wait overlay are set before any check; the alert paths rely on
            // TopAlertListener.onDialogShown to release both.
            mClickedFlg = true;
            settingViewWait(0);
            // When AppContextHolder.dp2DesignEnabled is set, a list of three scan types replaces
            // the real checks, and DeviceListDialogListener maps the choice to a screen.
            if (AppContextHolder.dp2DesignEnabled) {
                // デザイン確認用のスキャン種別選択
                String[] strs = {"DEA Scan", "WebDAV Scan", "WebDAV MEAP"};
                DeviceListDialogListener listener = new DeviceListDialogListener();
                Fragment dialog = new CNDEListDialog();
                Bundle args = new Bundle();
                args.putParcelable("Listener", listener);
                args.putString("Title", "DP2デザイン確認用");
                args.putString("NegativeButtonTitle", "キャンセル");
                args.putStringArray("ListStrings", strs);
                args.putInt("ListStyle", 1);
                dialog.setArguments(args);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(dialog, "TOP_DP2_SCAN_TAG");
                transaction.commitAllowingStateLoss();
                return;
            }
            String scanTag = "TOP_HOM_SCAN_ALERT_TAG";
            String notSupportTag = "TOP_INTENT_NOT_SUPPORT_ALERT_TAG";
            // Checks run in order: no device, then a hand-registered device or a scan type other
            // than "1" gives not-supported, then no local IP. In mode 6 every alert here uses the
            // not-support tag, so dismissing it leaves for the calling app.
            if (device == null) {
                showOkAlert(6 == AppPrefsStore.getInstance().mode ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG" : scanTag,
                        R.string.ms_DeviceNotSelected);
            } else if (!device.isManuallyRegister() && "1".equals(device.getScanSupportType())) {
                if (CNMLJCmnUtil.isEmpty(WifiUtil.getIpAddress())) {
                    CNMLACmnLog.outObjectInfo(3, this, "onClick", "[通信エラー]スキャンボタンのタップ.");
                    showOkAlert(6 != AppPrefsStore.getInstance().mode ? "TOP_NO_CONNECTION_ALERT_TAG" : notSupportTag,
                            R.string.ms_DeviceStatus_NoConnection);
                } else {
                    // デバイスの観測状態を停止する
                    stopObservingDevice();
                    // Mode 6 needs a folder chosen for the explicit intent: the earlier explicit
                    // path is cleared and the guide leads to code 400. Without SAF permission the
                    // guide leads to code 100. Both return through onActivityResult to tracking
                    // request 2.
                    if (6 == AppPrefsStore.getInstance().mode) {
                        AppContextHolder.explicitSavePath = null;
                        // 任意のフォルダを選択させるダイアログを表示する
                        showOkAlert("TOP_SAF_SELECT_FOLDER_GUIDE_EXPLICIT_INTENT_SCAN_TAG",
                                R.string.ms_requestSelectExplicitIntentSavePath);
                    } else if (!isAllowSAFPermission()) {
                        showOkAlert("TOP_SAF_SELECT_FOLDER_GUIDE_SCAN_TAG", R.string.ms_requestSelectSavePath);
                    } else if (mActivityListener != null) {
                        Analytics.startEvent("deviceCommunicating");
                        executeTrackingDevice(2);
                    } else {
                        mClickedFlg = false;
                    }
                }
            } else {
                showOkAlert(6 == AppPrefsStore.getInstance().mode ? "TOP_INTENT_NOT_SUPPORT_ALERT_TAG" : scanTag,
                        R.string.ms_ScanNotSupported);
            }
        } else if (view.getId() == R.id.top01_vg_document) {
            mClickedFlg = true;
            // TopAlertListener.onDialogShown stores "0" for SAFFolderSelectGuide when this guide
            // appears, and accepting it opens the same picker as below.
            if (isNeedSAFSelectFolderGuide()) {
                showMessageAlert("DOCUMENT_APP_UPDATE_SAF_SELECT_FOLDER_GUIDE_TAG",
                        getString(R.string.ms_guidanceSelectSavePath));
            } else {
                // ドキュメント選択
                AppContextHolder.clearPending();
                // The picker allows several documents of any type, not only local ones; the result
                // returns as request 1000.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("*/*");
                startActivityForResult(intent, 1000);
            }
        } else if (view.getId() == R.id.top01_vg_capture) {
            // カメラのパーミッション確認を行う
            if (isAllowedPermission("android.permission.CAMERA")) {
                allowedPermission(3);
            } else {
                requestPermission(new String[]{"android.permission.CAMERA"}, 3);
            }
        } else if (view.getId() == R.id.top01_vg_other_function) {
            // その他機能ボタン
            Object object = view.getTag();
            // Grid cells carry a FunctionGridAdapter.ViewHolder tag; a null tag leaves the guard
            // untouched, and any other tag or an unknown function id releases it. With a screen
            // reader on, each function first shows a notice, and accepting it in TopAlertListener
            // runs the same function anyway.
            if (object != null) {
                mClickedFlg = true;
                if (object instanceof FunctionGridAdapter.ViewHolder) {
                    int functionId = ((FunctionGridAdapter.ViewHolder) object).functionId;
                    if (functionId == R.string.gl_SendSetting) {
                        if (ViewUtil.isScreenReaderOn()) {
                            showOkAlert("SCREEN_READER_NOT_SUPPORT_PROVIDE_ADDRESS_ALERT_TAG",
                                    R.string.ms_NotSupportFunctionForScreenReader);
                        } else {
                            startProvideAddress();
                        }
                    } else if (functionId == R.string.gl_PrintRelease) {
                        if (ViewUtil.isScreenReaderOn()) {
                            showOkAlert("SCREEN_READER_NOT_SUPPORT_PRINT_RELEASE_ALERT_TAG",
                                    R.string.ms_NotSupportFunctionForScreenReader);
                        } else {
                            startPrintRelease();
                        }
                    } else if (functionId == R.string.gl_DirectConnection) {
                        if (ViewUtil.isScreenReaderOn()) {
                            showOkAlert("SCREEN_READER_NOT_SUPPORT_DIRECT_CONNECTION_ALERT_TAG",
                                    R.string.ms_NotSupportFunctionForScreenReader);
                        } else {
                            requestDirectConnectionPermission();
                        }
                    } else if (functionId == R.string.gl_BLELogin) {
                        if (ViewUtil.isScreenReaderOn()) {
                            showOkAlert("SCREEN_READER_NOT_SUPPORT_PANEL_LOGIN_ALERT_TAG",
                                    R.string.ms_NotSupportFunctionForScreenReader);
                        } else {
                            requestBleLoginPermission();
                        }
                    } else if (functionId == R.string.gl_RemoteConnection) {
                        if (ViewUtil.isScreenReaderOn()) {
                            showOkAlert("SCREEN_READER_NOT_SUPPORT_VNC_ALERT_TAG",
                                    R.string.ms_NotSupportFunctionForScreenReader);
                        } else {
                            startVncViewer();
                        }
                    } else if (functionId == R.string.gl_OtherFunctionsSetting) {
                        if (ViewUtil.isScreenReaderOn()) {
                            showOkAlert("SCREEN_READER_NOT_SUPPORT_OTHER_FUNCTIONS_ALERT_TAG",
                                    R.string.ms_NotSupportFunctionForScreenReader);
                        } else {
                            switchFragment(ScreenType.OTHER_FUNCTIONS);
                        }
                    } else {
                        mClickedFlg = false;
                    }
                } else {
                    mClickedFlg = false;
                }
            }
        } else if (view.getId() == R.id.top01_frame_menu) {
            mClickedFlg = true;
            if (!showPopupMenu(view)) {
                mClickedFlg = false;
            }
        } else if (view.getId() == R.id.top01_vg_device) {
            // デバイス情報領域
            if (mActivityListener != null && device != null) {
                // The first tap on a device not registered by hand after the splash only enables
                // communication, starts polling and refreshes the status; later taps, or a
                // hand-registered device, open the device settings screen.
                if (!device.isManuallyRegister() && !isDeviceCommunicationAllowed()) {
                    // 通信を有効にし、デバイス状態を表示する
                    forceDeviceSelect = true;
                    startObservingDevice();
                    refreshDeviceStatus();
                } else {
                    mClickedFlg = true;
                    // 設定画面表示
                    DeviceHolder.selectedDevice = device;
                    ScreenType screenType = ScreenType.STS100_DEVICE_SETTING;
                    DeviceHolder.trackingEnabled = true;
                    switchFragment(screenType);
                    Analytics.startEvent("deviceChoosing");
                }
            }
        } else if (view.getId() == R.id.top01_relative_guide) {
            // ガイド領域
            if (guideLayout != null) {
                // Hiding the guide is stored, so the guide stays hidden on later creations.
                guideLayout.setVisibility(View.GONE);
                appSettings.put("guide", "0");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The layout is inflated without attaching; its views are looked up later through the
        // activity in onActivityCreated.
        return inflater.inflate(R.layout.top01_top, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wait領域解除
        if (waitGroup != null) {
            waitGroup.setVisibility(View.INVISIBLE);
        }
        // ポーリングタイマを破棄
        if (pollingTimer != null) {
            pollingTimer.cancel();
            pollingTimer = null;
        }
        // デバイスの観測状態を停止する
        stopObservingDevice();
        if (!getSwitchFragmentFlag()) {
            CNMLDeviceManager.setTrackingReceiver(null);
            CNMLDeviceManager.cancelTrackingDevices();
        }
        // 追加情報更新を破棄
        if (additionalUpdater != null) {
            additionalUpdater.cancel();
            additionalUpdater = null;
        }
        Analytics.endEvent("printerRegistering");
        // ビューのイメージリソースを開放
        ViewUtil.releaseImage(guideArrowLeft);
        ViewUtil.releaseImage(guideArrowRight);
        ViewUtil.releaseImage(guideArrowBottom);
        ViewUtil.releaseImage(printerImage);
        ViewUtil.releaseImage(titleImage);
        ViewUtil.releaseImage(menuFrame);
        ViewUtil.releaseImage(menuImage);
        ViewUtil.releaseImage(documentImage);
        ViewUtil.releaseImage(scanIcon);
        ViewUtil.releaseImage(captureIcon);
        ViewUtil.releaseImage(deviceImage);
        ViewUtil.releaseImage(deviceStatusImage);
        ViewUtil.releaseImage(noDeviceImage);
        // ビューの参照を破棄
        guideArrowLeft = null;
        guideArrowRight = null;
        printerImage = null;
        titleImage = null;
        menuFrame = null;
        menuImage = null;
        documentImage = null;
        scanIcon = null;
        captureIcon = null;
        deviceImage = null;
        deviceStatusImage = null;
        noDeviceImage = null;
    }

    @Override
    public void onMenuKey() {
        // The menu key behaves like tapping the menu frame, with the same guard; nothing happens
        // when the frame view is missing.
        FrameLayout frame = menuFrame;
        if (frame != null) {
            if (mClickedFlg) {
                return;
            }
            mClickedFlg = true;
            if (!showPopupMenu(frame)) {
                mClickedFlg = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(3, this, "onPause");
        // 画面遷移中でなく、ウェイトが表示されていない時は通信を停止する
        if (!getSwitchFragmentFlag()) {
            if (waitGroup != null && waitGroup.getVisibility() != View.VISIBLE
                    && AppContextHolder.appLaunchState == 1) {
                stopObservingDevice();
                CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                if (device != null) {
                    device.setUpdateReceiver(null);
                    device.cancelUpdate();
                }
                CNMLDeviceManager.cancelTrackingDevices();
            }
        }
        int request;
        synchronized (lock) {
            request = trackingRequest;
        }
        // A pending request 1 is reset so that onResume, which starts tracking only when the
        // request is 0, can start it again; requests 2 to 5 are kept.
        if (request == 1) {
            resetTrackingState();
        }
        dismissPopupMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
        // These two dialogs from other flows are dismissed on each resume, and PrintFlags is reset
        // as before each tracking run.
        dismissDialogFragment("BLE_DEVICE_INFO_GETTING_TAG");
        dismissDialogFragment("QR_READ_RESULT_SUCCESS_TAG");
        PrintFlags.instance.reset();
        // With the wait overlay shown an action is running, so nothing is refreshed or restarted.
        if (waitGroup != null && waitGroup.getVisibility() != View.VISIBLE) {
            refreshDeviceStatus();
            if (AppContextHolder.appLaunchState == 1) {
                // Polling restarts from scratch, and a silent tracking run with request 1 starts
                // only when no other request is outstanding.
                stopObservingDevice();
                if (CNMLDeviceManager.getDefaultDevice() != null) {
                    startObservingDevice();
                    int request;
                    synchronized (lock) {
                        request = trackingRequest;
                    }
                    if (request == 0) {
                        executeTrackingDevice(1);
                    }
                }
            }
        }
    }

    @Override
    public void onLoginFinished(@NonNull RemotePrinter device, @NonNull final AuthStatus result,
            int request) {
        if (2 == request) {
            mClickedFlg = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CNDETopFragment.postSettingView(CNDETopFragment.this, 4);
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ScreenType printRelease = ScreenType.PRINT_RELEASE;
                // The switch is on the enum ordinal, so reordering the AuthStatus constants
                // changes which branch each result takes. Ordinals 0 and 4 both open the print
                // release screen. The others show an alert whose listener resets the screen.
                switch (result.ordinal()) {
                    case 0:
                        CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "MLSログイン成功");
                        Analytics.startEvent("printRelease");
                        AnalyticsLogger.log(99);
                        AnalyticsLogger.send();
                        switchFragment(printRelease);
                        break;
                    case 1:
                        CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "MLSログイン失敗");
                        showPrintReleaseAlert(R.string.ms_DeviceAuthenticationError);
                        break;
                    case 2:
                        CNMLACmnLog.outObjectInfo(3, this, "expansionPrinterLoginFinishNotify",
                                "[通信エラー]MLS認証通信エラー.");
                        showPrintReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
                        break;
                    case 3:
                        CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify",
                                "管理者のみログイン可能");
                        showPrintReleaseAlert(R.string.ms_LoginAdminOnly);
                        break;
                    case 4:
                        CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "MLS利用の不許可");
                        Analytics.startEvent("printRelease");
                        AnalyticsLogger.log(99);
                        AnalyticsLogger.send();
                        switchFragment(printRelease);
                        break;
                    case 5:
                        CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "WebUI不許可");
                        showPrintReleaseAlert(R.string.ms_WebUIUnavailable);
                        break;
                    case 6:
                        CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "その他エラー");
                        showPrintReleaseAlert(R.string.ms_DeviceLoginError);
                        break;
                    default:
                        break;
                }
                // The deviceCommunicating event ends for every status, including unknown ordinals.
                Analytics.endEvent("deviceCommunicating");
            }
        });
    }

    /**
     * ウェイト表示設定.
     *
     * @param value 表示設定値
     */
    public final void settingViewWait(int value) {
        // Instance form of postSettingView; values posted in turn are applied in the same order on
        // the main thread.
        handler.post(new VisibilityRunnable(this, value));
    }

    @Override
    public void onRequestFinished(@NonNull RemotePrinter device, int result) {
        // A zero result marks the certificate as checked and logs in; the single code 34484992
        // asks whether to allow a self-signed certificate; any other code gets the no-connection
        // alert.
        if (result != 0) {
            if (result != 34484992) {
                CNMLACmnLog.outObjectInfo(3, this, "expansionPrinterCheckCertificateFinishNotify",
                        "[通信エラー]FINE、SSL_PEER_UNVERIFIED_ERRORでない.");
                showPrintReleaseAlert(R.string.ms_DeviceStatus_NoConnection);
                Analytics.endEvent("deviceCommunicating");
            } else {
                // 自己署名証明書の利用確認ダイアログを表示する
                FragmentManager manager = ScreenRouter.instance.getFragmentManager();
                // Guarded by tag so a repeated result does not stack dialogs;
                // CertificateDialogListener reads the checkbox and continues with requestLogin.
                if (manager != null
                        && manager.findFragmentByTag("TOP_PRINT_RELEASE_DIALOG_SKIP_CHECK_CERTIFICATE_TAG") == null) {
                    CNDECustomDialog.newInstanceById(new CertificateDialogListener(), 0,
                            R.string.ms_ConfirmAllowsSelfSignedCertificate,
                            R.string.gl_AllowsSelfSignedCertificate,
                            R.string.gl_Cancel,
                            R.layout.common_certificate_dialog, true)
                            .addFragmentAllowingStateLoss(manager,
                                    "TOP_PRINT_RELEASE_DIALOG_SKIP_CHECK_CERTIFICATE_TAG");
                }
            }
        } else {
            ViewUtil.certificateChecked = true;
            requestLogin();
        }
    }

    public void onFileSupportChecked(@NonNull FileSupportOperation operation, @NonNull List<Uri> uriList,
            boolean isAllSupport) {
        // The operation's listener is cleared first, so it reports only once; when every file is
        // supported FileSupportChecker runs as a second check, and only a zero result sets
        // sdCardFileAccepted.
        operation.listener = null;
        if (!isAllSupport) {
            showMessageAlert("DOCUMENT_INTENT_NOT_SUPPORT_ALERT_TAG", getString(R.string.ms_SdCardFileNotSupport));
        } else {
            FileSupportChecker.listener = this;
            if (FileSupportChecker.check(uriList) != 0) {
                showMessageAlert("DOCUMENT_INTENT_NOT_SUPPORT_ALERT_TAG",
                        getString(R.string.ms_SdCardFileNotSupport));
            } else {
                sdCardFileAccepted = true;
            }
        }
    }

    @Override
    public void onStatusChanged(@NonNull RemotePrinter device, int status) {
    }

    /**
     * スキャン種別選択ダイアログのイベント通知.
     */
    public class DeviceListDialogListener extends BaseDialogListener implements CNDEListDialog.ListDialogListener {
        public DeviceListDialogListener() {
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // Showing the list clears the wait overlay that onClick set before opening it.
            CNDETopFragment.postSettingView(CNDETopFragment.this, 4);
        }

        @Override
        public void onDialogClosed(String tag, int which, int index) {
            // Only the DP2 list tag is handled; which 1 acts on the choice and any other value
            // releases the tap guard. Index 2 goes to the not-ensured screen when webdavnoninst is
            // "1", otherwise to the not-installed screen, and unknown indexes fall back to the DEA
            // scan.
            ScreenType deaScan = ScreenType.SCN001_DEA_SCAN_TOP;
            if (tag.equals("TOP_DP2_SCAN_TAG")) {
                if (which == 1) {
                    switch (index) {
                        case 0:
                            switchFragment(deaScan);
                            break;
                        case 1:
                            // WebDAVスキャン
                            switchFragment(ScreenType.SCN004_WEBDAV);
                            break;
                        case 2:
                            // WebDAV MEAP
                            if ("1".equals(CNDETopFragment.this.appSettings.get("webdavnoninst"))) {
                                switchFragment(ScreenType.SCN024_MEAP_NOT_ENSURE);
                            } else {
                                switchFragment(ScreenType.SCN023_MEAP_NOT_INSTALL);
                            }
                            break;
                        default:
                            switchFragment(deaScan);
                            break;
                    }
                } else {
                    // 選択キャンセル
                    mClickedFlg = false;
                }
            }
        }
    }

    /**
     * 証明書確認ダイアログのイベント通知.
     */
    public class CertificateDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        /**
         * 今後表示しないチェックボックス.
         */
        @Nullable
        public CheckBox neverDisplayCheckBox;

        public CertificateDialogListener() {
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // The checkbox comes from the common_certificate_dialog layout; if it is missing the
            // field is null and the choice below is not saved.
            neverDisplayCheckBox = (CheckBox) dialog.findViewById(R.id.common_certificate_neverDisplay);
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // OK ボタン以外の場合処理を終了
            if (which != 1) {
                Analytics.endEvent("deviceCommunicating");
                CNDETopFragment.postSettingView(CNDETopFragment.this, 4);
                CNDETopFragment.this.mClickedFlg = false;
                return;
            }
            CNMLDevice cnmlDevice = CNMLDeviceManager.getDefaultDevice();
            if (cnmlDevice instanceof PrinterDevice) {
                // The choice is applied only to a PrinterDevice default and saved at once.
                // requestLogin runs either way and reports a missing device itself.
                RemotePrinter device = (PrinterDevice) cnmlDevice;
                CheckBox checkBox = neverDisplayCheckBox;
                if (checkBox != null) {
                    device.setAllowsSelfSignedCertificate(checkBox.isChecked());
                    device.setConfirmedSelfSignedCertificate(true);
                    // 永続化データの保存
                    CNMLDeviceManager.savePreference();
                }
            }
            requestLogin();
        }
    }

    /**
     * プリントリリースアラートのイベント通知.
     */
    public class PrintReleaseAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        public PrintReleaseAlertListener() {
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            CNDETopFragment fragment = CNDETopFragment.this;
            // Dismissing any print-release alert restarts polling if it was stopped, clears the
            // wait and the guard, and resets tracking so the next action can start.
            if (fragment.pollingTimer == null) {
                fragment.startObservingDevice();
            }
            CNDETopFragment.postSettingView(CNDETopFragment.this, 4);
            CNDETopFragment.this.mClickedFlg = false;
            CNDETopFragment.this.resetTrackingState();
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }
    }

    /**
     * TOP画面アラートのイベント通知.
     */
    public class TopAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        public TopAlertListener() {
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // The shown callback records the one-time flags for the Wi-Fi Direct confirmation and
            // the SAF guide, then releases the wait and the tap guard for every alert.
            if (tag.equals("TOP_WIFI_DIRECT_PRINT_CONFIRM_ALERT_TAG")) {
                CNDETopFragment.this.appSettings.put("WifiDirectPrintConfirm", "0");
            } else if (tag.equals("DOCUMENT_APP_UPDATE_SAF_SELECT_FOLDER_GUIDE_TAG")) {
                PrefValueStore.setValue("SAFFolderSelectGuide", "0");
            }
            CNDETopFragment.postSettingView(CNDETopFragment.this, 4);
            // クリック状態をリセット
            CNDETopFragment.this.mClickedFlg = false;
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // Dispatch by tag: the four tags listed here skip to the exit branch at the end, the
            // camera tag returns to the calling app, and the four tags in the next test need only
            // the shared reset.
            if (!tag.equals("TOP_EXPIRATION_ALERT_TAG") && !tag.equals("TOP_INTENT_TARGET_OVER_ALERT_TAG")
                    && !tag.equals("TOP_INTENT_NOT_SUPPORT_ALERT_TAG")
                    && !tag.equals("TOP_CANNOT_USE_EXTERNAL_STORAGE_ALERT_TAG")) {
                if (tag.equals("TOP_INTENT_NOT_INCLUDE_CAMERA_ALERT_TAG")) {
                    // 連携元アプリに戻る
                    PackageManager packageManager = AppContextHolder.appContext.getPackageManager();
                    // Returning to the caller needs its package, class and version extras, a
                    // package found by PackageManager and different from this app's own; any
                    // failure, including an exception from startActivity, shows the cannot-open
                    // alert instead of finishing.
                    String sourcePackage = AppPrefsStore.getInstance().extras.get("SourcePackage");
                    PackageInfo info;
                    try {
                        info = packageManager.getPackageInfo(sourcePackage, 128);
                    } catch (PackageManager.NameNotFoundException e) {
                        CNMLACmnLog.out(e);
                        info = null;
                    }
                    boolean isSuccess;
                    if (info != null) {
                        try {
                            Context appContext = AppContextHolder.appContext;
                            String packageName = AppPrefsStore.getInstance().extras.get("SourcePackage");
                            String className = AppPrefsStore.getInstance().extras.get("SourceClass");
                            String version = AppPrefsStore.getInstance().extras.get("Version");
                            if (appContext != null && packageName != null && className != null && version != null
                                    && !packageName.equals(appContext.getPackageName())) {
                                // The intent targets the caller's class explicitly and reports
                                // back with fixed version and status extras plus this app's
                                // package name.
                                Intent intent = new Intent(appContext, MainActivity.class);
                                intent.setClassName(packageName, className);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("version", 100);
                                intent.putExtra("status", 2);
                                intent.putExtra("SourcePackage", appContext.getPackageName());
                                appContext.startActivity(intent);
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                        } catch (Exception e) {
                            CNMLACmnLog.out(e);
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                    // パラメータの初期化
                    AppPrefsStore.getInstance().clear();
                    if (isSuccess) {
                        finish();
                    } else {
                        CNDETopFragment.this.showOkAlert("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG",
                                R.string.ms_CanNotOpenCooperationApp);
                    }
                } else if (!tag.equals("TOP_DEVICE_NOT_SELECTED_ALERT_TAG")
                        && !tag.equals("PRINT_RELEASE_AUTH_ERROR_TAG")
                        && !tag.equals("TOP_PRINT_RELEASE_ERROR_ALERT_TAG")
                        && !tag.equals("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG")) {
                    // Accepting the plugin prompt opens its store listing, and a missing store app
                    // is only logged. Either way the chain goes on to the language and
                    // battery-saver checks.
                    if (tag.equals("TOP_PRINT_SERVICE_PLUGIN_INSTALL_ALERT_TAG")) {
                        if (which == 1) {
                            // Google Playを表示する
                            AnalyticsLogger.log(115);
                            AnalyticsLogger.send();
                            CNMLACmnLog.outObjectMethod(3, new PlayStoreHelper(), "showGooglePlay");
                            Context appContext = AppContextHolder.appContext;
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=jp.co.fenrovex.android.printservice.plugin"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                appContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                CNMLACmnLog.outObjectInfo(0, appContext, "showGooglePlay", "GooglePlay can not show");
                            }
                        }
                        String language = Locale.getDefault().getLanguage();
                        if (ViewUtil.isScreenReaderOn() && !CNDETopFragment.this.supportedLanguages.contains(language)) {
                            CNDETopFragment.this.showOkAlert("SCREEN_READER_NOT_SUPPORT_LANGUAGE_ALERT_TAG",
                                    R.string.ms_NotSupportLanguageForScreenReader);
                        } else if (ViewUtil.isBatterySaverOn()) {
                            CNDETopFragment.this.showOkAlert("TOP_BATTERY_SAVER_ENABLE_ALERT_TAG",
                                    R.string.ms_BatterySaverEnableWarning);
                        }
                    } else if (tag.equals("TOP_PREFERENCE_ERROR_ALERT_TAG")) {
                        // After the user-data error the rest of the chain runs, and the first of
                        // language, battery saver and Wi-Fi Direct confirm that applies is shown.
                        String language = Locale.getDefault().getLanguage();
                        if (ViewUtil.isScreenReaderOn() && !CNDETopFragment.this.supportedLanguages.contains(language)) {
                            CNDETopFragment.this.showOkAlert("SCREEN_READER_NOT_SUPPORT_LANGUAGE_ALERT_TAG",
                                    R.string.ms_NotSupportLanguageForScreenReader);
                        } else if (ViewUtil.isBatterySaverOn()) {
                            CNDETopFragment.this.showOkAlert("TOP_BATTERY_SAVER_ENABLE_ALERT_TAG",
                                    R.string.ms_BatterySaverEnableWarning);
                        } else if (CNDETopFragment.this.isWifiDirectConfirmNeeded()) {
                            CNDETopFragment.this.showOkAlert("TOP_WIFI_DIRECT_PRINT_CONFIRM_ALERT_TAG",
                                    R.string.ms_ConfirmWifiDirectUse);
                        }
                    } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_LANGUAGE_ALERT_TAG")) {
                        if (ViewUtil.isBatterySaverOn()) {
                            CNDETopFragment.this.showOkAlert("TOP_BATTERY_SAVER_ENABLE_ALERT_TAG",
                                    R.string.ms_BatterySaverEnableWarning);
                        } else if (CNDETopFragment.this.isWifiDirectConfirmNeeded()) {
                            CNDETopFragment.this.showOkAlert("TOP_WIFI_DIRECT_PRINT_CONFIRM_ALERT_TAG",
                                    R.string.ms_ConfirmWifiDirectUse);
                        }
                    } else if (tag.equals("TOP_BATTERY_SAVER_ENABLE_ALERT_TAG")) {
                        // Each later link checks only the steps after it, so dismissing the
                        // battery-saver alert can lead only to the Wi-Fi Direct confirmation.
                        if (CNDETopFragment.this.isWifiDirectConfirmNeeded()) {
                            CNDETopFragment.this.showOkAlert("TOP_WIFI_DIRECT_PRINT_CONFIRM_ALERT_TAG",
                                    R.string.ms_ConfirmWifiDirectUse);
                        }
                    } else if (tag.equals("TOP_WIFI_DIRECT_PRINT_CONFIRM_ALERT_TAG")) {
                        // 設定画面へ移動
                        if (which == 1) {
                            // Accepting the Wi-Fi Direct confirmation opens the app settings
                            // screen; declining stays here.
                            switchFragment(ScreenType.SET001_APP_SETTING);
                        }
                    } else if (!tag.equals("DIRECT_CONNECT_DEVICE_REGISTERED")) {
                        if (tag.equals("COMMON_LOCATION_OFF_TAG")) {
                            if (which == 1) {
                                LocationPermissionUtil.openLocationSettings(CNDETopFragment.this.getActivity());
                            }
                        } else if (tag.equals("TOP_DISABLE_BLUETOOTH_ALERT_TAG")) {
                            if (which == 1) {
                                LocationPermissionUtil.openBluetoothSettings(CNDETopFragment.this.getActivity());
                            }
                        } else if (tag.equals("TOP_LOGIN_NOT_REGISTERED_DEVICE")) {
                            if (which == 1) {
                                // Accepting the no-registered-device alert records the top screen
                                // as both return targets and opens the BLE search screen.
                                AppContextHolder.previousType = AppContextHolder.topFragmentType =
                                        ScreenType.TOP001_TOP;
                                switchFragment(ScreenType.BLE001_SEARCH);
                            }
                        } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_DIRECT_CONNECTION_ALERT_TAG")) {
                            // Screen-reader notices still let the user proceed: accepting runs the
                            // same function the tap would have.
                            if (which == 1) {
                                CNDETopFragment.this.requestDirectConnectionPermission();
                            }
                        } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_PRINT_RELEASE_ALERT_TAG")) {
                            if (which == 1) {
                                CNDETopFragment.this.startPrintRelease();
                            }
                        } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_PROVIDE_ADDRESS_ALERT_TAG")) {
                            if (which == 1) {
                                CNDETopFragment.this.startProvideAddress();
                            }
                        } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_PANEL_LOGIN_ALERT_TAG")) {
                            if (which == 1) {
                                CNDETopFragment.this.requestBleLoginPermission();
                            }
                        } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_OTHER_FUNCTIONS_ALERT_TAG")) {
                            if (which == 1) {
                                switchFragment(ScreenType.OTHER_FUNCTIONS);
                            }
                        } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_VNC_ALERT_TAG")) {
                            if (which == 1) {
                                CNDETopFragment.this.startVncViewer();
                            }
                        } else if (tag.equals("VNC_VIEWER_CONNECTION_NOTE_ALERT_TAG")) {
                            if (which == 1) {
                                // Accepting the remote-connection note starts tracking with
                                // request 5; the shared reset below skips this case so the request
                                // survives.
                                CNDETopFragment fragment = CNDETopFragment.this;
                                fragment.mClickedFlg = true;
                                // デバイス通信中はユーザ操作を無効にする
                                CNDETopFragment.postSettingView(fragment, 0);
                                CNDETopFragment.this.stopObservingDevice();
                                Analytics.startEvent("deviceCommunicating");
                                CNDETopFragment.this.executeTrackingDevice(5);
                            }
                        } else if (tag.equals("TOP_SAF_SELECT_FOLDER_GUIDE_SCAN_TAG")) {
                            // The four folder guides open the tree picker with the code that
                            // onActivityResult maps back to scan or capture.
                            if (which == 1) {
                                requestOpenDocumentTree(CNDETopFragment.this, 100);
                            }
                        } else if (tag.equals("TOP_SAF_SELECT_FOLDER_GUIDE_CAPTURE_TAG")) {
                            if (which == 1) {
                                requestOpenDocumentTree(CNDETopFragment.this, 101);
                            }
                        } else if (tag.equals("TOP_SAF_SELECT_FOLDER_GUIDE_EXPLICIT_INTENT_SCAN_TAG")) {
                            if (which == 1) {
                                requestOpenDocumentTree(CNDETopFragment.this, 400);
                            }
                        } else if (tag.equals("TOP_SAF_SELECT_FOLDER_GUIDE_EXPLICIT_INTENT_CAPTURE_TAG")) {
                            if (which == 1) {
                                requestOpenDocumentTree(CNDETopFragment.this, 401);
                            }
                        } else if (tag.equals("DOCUMENT_APP_UPDATE_SAF_SELECT_FOLDER_GUIDE_TAG")) {
                            // Declining the document guide only releases the tap guard; accepting
                            // opens the picker as onClick does.
                            if (which == 1) {
                                // ドキュメント選択
                                AppContextHolder.clearPending();
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                intent.setType("*/*");
                                CNDETopFragment.this.startActivityForResult(intent, 1000);
                            } else {
                                mClickedFlg = false;
                            }
                        }
                    }
                }
            } else {
                // アプリを終了する
                Analytics.endEvent("printerRegistering");
                // Reached for the expiry, over-limit, not-support and external-storage tags; in
                // mode 6 control goes back to the calling app, otherwise the activity finishes.
                if (6 == AppPrefsStore.getInstance().mode) {
                    if (ViewUtil.launchCooperationSource(3)) {
                        ScreenRouter.instance.finishApplication();
                    } else {
                        CNDETopFragment.this.showOkAlert("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG",
                                R.string.ms_CanNotOpenCooperationApp);
                    }
                } else {
                    finish();
                }
            }
            // デバイスの観測状態を開始する
            CNDETopFragment fragment = CNDETopFragment.this;
            // Every dismissal restarts polling when no timer is running and releases the tap
            // guard.
            if (fragment.pollingTimer == null) {
                fragment.startObservingDevice();
            }
            // クリック状態をリセット
            CNDETopFragment.this.mClickedFlg = false;
            // 処理を継続する可能性があるアラート以外はトラッキング状態を初期化する
            if (!tag.equals("SCREEN_READER_NOT_SUPPORT_PRINT_RELEASE_ALERT_TAG")
                    && !tag.equals("SCREEN_READER_NOT_SUPPORT_PROVIDE_ADDRESS_ALERT_TAG")
                    && (!tag.equals("VNC_VIEWER_CONNECTION_NOTE_ALERT_TAG") || which != 1)) {
                CNDETopFragment.this.resetTrackingState();
            }
        }
    }
}
