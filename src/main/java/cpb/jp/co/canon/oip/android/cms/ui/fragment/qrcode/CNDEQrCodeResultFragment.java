/*
 * Parses the text read from a QR code into connection settings, gets the phone onto the device's
 * Wi-Fi network or keeps the current LAN connection, then searches for the device at the code's IP
 * address and returns to a stored screen. onActivityCreated parses the text and picks a path.
 * Wi-Fi results come back through onSetupResult, and startDeviceSearch retries on Timer threads
 * until searchDeadline passes. A single found device goes through additionalUpdateDevice to
 * connectToDevice. Progress and error dialogs are keyed by tag, and the tag decides where
 * dismissing an alert navigates. On API 29 and later, mChangingSsidFlag carries a pending Wi-Fi
 * request across pause, stop and start.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.qrcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsLogger;

import j8.AppContextHolder;
import app.PrintFlags;

import bledevice.BleDevice;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import n7.DialogShower;

import d6.UpdaterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFinderInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindInterfaceModeType;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import dialoglistener.BaseDialogListener;

import qrresult.QrAdditionalListener;
import y7.QrCodeResultBundle;
import qrresult.QrInfo;
import qrresult.WaitRunnable;
import qrresult.WaitRunnable2;
import qrresult.WaitRunnable4;

import l7.ScreenRouter;

import function.FunctionType;

import m4.AdditionalUpdater;

import util.ViewUtil;

import wifisetup.WifiSetupListener;
import wifisetup.WifiNetworkHelper;
import wifi.SessionManager;
import wifi.WifiChangeState;
import wifisetup.UpdateStatus;
import wifisetup.WifiUtil;

/**
 * Implements WifiSetupListener so that connection requests made with this fragment as listener
 * report back through onSetupResult, and so a pending request can be interrupted through
 * isClosedWifiInterrupt.
 */
public class CNDEQrCodeResultFragment extends CNDEBaseFragment implements WifiSetupListener {

    // デフォルトコード
    public static final int DEFAULT_CODE = 0;

    /**
     * AlertDialogListenerクラスです。
     */
    public class AlertDialogListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        /**
         * Hides the activity's wait overlay as soon as any alert appears, so the overlay shown for
         * a delayed landscape error does not stay over the dialog.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // ダイアログ表示時に、待ち画面を隠す。
            if (waitLayout != null) {
                waitLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // The tag passed to showErrorDialog picks the navigation here. A camera error returns
            // to the previous screen, and an unreadable code reopens the QR reading screen. A
            // failed additional update still connects pendingDevice. Every other tag, including
            // QR_READ_RESULT_FAILED_TAG, falls to the last branch.
            if ("QR_READ_RESULT_CAMERA_ERROR_TAG".equals(tag)) {
                ScreenRouter.instance.returnToScreen(AppContextHolder.previousScreen);
            } else if ("QR_READ_RESULT_READING_ERROR_TAG".equals(tag)) {
                ScreenRouter.instance.changeScreen(ScreenRouter.ScreenType.QRCODE_READING, null, null);
            } else if ("QR_READ_RESULT_ADDITIONAL_ERROR_REGIST_TAG".equals(tag)) {
                // additionalUpdateDevice stored pendingDevice before the update started, so the
                // device found by the search is still used after the update fails.
                connectToDevice(pendingDevice);
            } else {
                // Only SEND_PROVIDE_ADDRESS as the return screen overrides the previous screen;
                // any other returnScreen value is ignored on this branch.
                if (AppContextHolder.returnScreen == ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS) {
                    ScreenRouter.instance.returnToScreen(AppContextHolder.returnScreen);
                } else {
                    ScreenRouter.instance.returnToScreen(AppContextHolder.previousScreen);
                }
            }
        }
    }

    /**
     * ProgressDialogListenerクラスです。
     */
    public class ProgressDialogListener extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            CNMLACmnLog.outObjectInfo(2, this,
                    "onOpenDialog", "[QR]onOpenDialog");
            // The dialog is stored so onSetupResult can change its message while it is
            // shown.
            alertDialog = dialog;

            // ダイアログ表示時に、待ち画面を隠す。
            if (waitLayout != null) {
                waitLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDialogCancelled(String tag) {
            CNMLACmnLog.outObjectInfo(2, this,
                    "onCancelDialog", "[QR]onCancelDialog");
            // Both references are cleared first, so a later closeProgressDialog does nothing and
            // onSetupResult no longer sets a message on a dialog that is gone.
            progressDialog = null;
            alertDialog = null;

            // The Wi-Fi and device-info dialogs use this tag and are cancelable. The
            // additional-update dialog has another tag and is shown with cancelable false.
            if (tag.equals("QR_READ_RESULT_INFO_GETTING_TAG")) {
                // 表示中の端末情報取得を閉じる場合
                WifiNetworkHelper.disableWifiNetwork(AppContextHolder.context);
                stopDeviceSearch(CNDEQrCodeResultFragment.this);
                // The requested network is disabled and the search and its timers are stopped
                // before the screen changes.
                ScreenRouter.instance.returnToScreen(AppContextHolder.previousScreen); // 前の画面へ
            }
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // 処理なし
        }
    }

    // mainThreadに処理を移譲するためのhandler
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 待ち画面 対象のレイアウト
     */
    @Nullable
    public ViewGroup waitLayout;

    /**
     * QRタイプ
     */
    public int qrType;

    /**
     * QR文字列
     */
    @Nullable
    public String qrText;
    /**
     * QR情報
     */
    @Nullable
    public QrInfo qrInfo;

    /**
     * 処理待ちダイアログ
     */
    @Nullable
    public CNDEProgressDialog progressDialog = null;

    /**
     * アラートダイアログ
     */
    @Nullable
    public AlertDialog alertDialog = null;
    /**
     * タイマーのオブジェクト
     */
    @Nullable
    public Timer searchTimer;

    /**
     * 検索打ち切り時間
     */
    public long searchDeadline = 0;
    /**
     * LAN接続か
     */
    public boolean isLanConnection = false;

    /**
     * 検索で見つかった端末をセッションに設定するか
     */
    public boolean needsRegistration = false;

    /**
     * Wi-Fi接続状態フラグ
     */
    public WifiChangeState mChangingSsidFlag = WifiChangeState.FINISH;
    /**
     * Set by additionalUpdateDevice and read when the additional-update error alert is dismissed,
     * which connects this device anyway; null until a device has gone through that path.
     */
    @Nullable
    public CNMLDevice pendingDevice; // 追加更新対象の端末

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates a blank layout; everything the user sees comes from dialogs and from the
        // activity's wait overlay looked up in onActivityCreated.
        return inflater.inflate(R.layout.qrcode03_blank, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onBackKey returns this flag, so setting it here makes the back key report as handled
        // from creation onward.
        mClickedFlg = true; // タップすることが出来ないようにする

        // 引数情報を取得
        Bundle args = getArguments();
        // With no arguments or no bundle, qrType stays 0 and qrText stays null; qrType 0 matches
        // neither branch below, so nothing is shown or started.
        if (args != null) {
            QrCodeResultBundle bundle = args.getParcelable("CNDEQrCodeResultBundle");
            if (bundle != null) {
                qrType = bundle.type;
                // qrType 1 means text was read into qrText; 2 means the camera could not be used.
                // Only these two values lead to any action below.
                qrText = bundle.text;
            }
        }
        // レイアウト取得
        waitLayout = (ViewGroup) getActivity().findViewById(R.id.qrcode03_include_wait);
        // The landscape flag is set only when the activity is not split-launching and the
        // orientation is landscape. In that case the paths below show the wait overlay and defer
        // their work by 500 ms through mainHandler instead of running it at once.
        boolean bSplitLauchGoing = MainActivity.isSplitLaunching();
        boolean bClsFld_IsFoldedNow = false;
        int orientation = getResources().getConfiguration().orientation; // 向き
        if (!bSplitLauchGoing && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bClsFld_IsFoldedNow = true;
        }


        if (qrType == 1) { // 文字列
            String strQrText = qrText;
            qrInfo = new QrInfo();

            // Classification is by substring only. Text with both section markers gives pattern 5,
            // the vendor marker alone gives 3, the Wi-Fi marker alone gives 4, and anything else
            // gives 2. A null qrText leaves a fresh QrInfo with nothing set.
            if (strQrText != null) {
                // QRコードの内容よりQRの種類を設定
                if (strQrText.contains("CANON:")) {
                    if (strQrText.contains("WIFI:")) {
                        // CANON: と WIFI: を含む
                        qrInfo.pattern = 5;
                    } else {
                        // CANON: のみ
                        qrInfo.pattern = 3;
                    }
                } else if (strQrText.contains("WIFI:")) {
                    // Wi-Fi設定タイプ
                    qrInfo.pattern = 4;
                } else {
                    // 拡張タイプ
                    qrInfo.pattern = 2;
                }

                // Patterns 3 and 5 are parsed in two passes. The text is split on ";;" into
                // sections, and only sections holding one of the two markers are kept, with the
                // marker removed. These are split on ";", and each item is then split on ":". For
                // example, sections reading ZDI:OIP;ZIP:h1 and S:n1;P:k1 after marker removal give
                // division OIP, ipAddress h1, ssid n1 and password k1.
                if (qrInfo.pattern == 3
                        || qrInfo.pattern == 5) {
                    ArrayList<String> listTemp = new ArrayList<>();

                    // 要素単位に分割
                    String[] strparts = strQrText.split(";;");
                    List<String> listAll = new ArrayList<>(Arrays.asList(strparts));

                    for (String itemStr : listAll) {
                        if (itemStr != null) {
                            // CANON: または WIFI: に続く設定部分を取得
                            if (itemStr.contains("CANON:")) {
                                // A section holding both markers is handled only by this branch,
                                // and replace removes every occurrence of the marker in it;
                                // companyName is set once for each such section.
                                itemStr = itemStr.replace("CANON:", "");
                                strparts = itemStr.split(";");
                                listTemp.addAll(Arrays.asList(strparts));
                                qrInfo.companyName = "Canon";
                            } else if (itemStr.contains("WIFI:")) {
                                itemStr = itemStr.replace("WIFI:", "");
                                strparts = itemStr.split(";");
                                listTemp.addAll(Arrays.asList(strparts));
                            }
                        }
                    }

                    // 分析対象を再度単位に分割
                    for (String itemStr : listTemp) {
                        // Only items that split into exactly two parts are used, so a value that
                        // itself contains ':' (for example P:a:b) is dropped and that field stays
                        // unset. Unknown keys are ignored, and a later duplicate key overwrites an
                        // earlier one.
                        if (itemStr != null && itemStr.contains(":")) {
                            // <キー>:<値> をそれぞれのキーと値へセット
                            strparts = itemStr.split(":");
                            if (strparts != null && strparts.length == 2) {
                                String key = strparts[0];
                                String value = strparts[1];
                                if ("ZDI".equals(key)) {
                                    qrInfo.division = value;
                                } else if ("ZIP".equals(key)) {
                                    qrInfo.ipAddress = value;
                                } else if ("M".equals(key)) {
                                    // 使用しないので設定しない
                                } else if ("S".equals(key)) {
                                    qrInfo.ssid = value;
                                } else if ("P".equals(key)) {
                                    qrInfo.password = value;
                                } else if ("Z2DM".equals(key)) {
                                    qrInfo.directMode = value;
                                }
                            }
                        }
                    }
                } else if (qrInfo.pattern == 4) {
                    // Wi-Fi設定タイプは解析対象外
                    qrInfo = null;
                } else {
                    // 拡張タイプ（改行区切り）
                    qrInfo.pattern = 2;
                    // 要素単位に分割
                    String[] strparts = strQrText.split(System.getProperty("line.separator"));
                    // The extended format is split on the runtime's line.separator property, one
                    // key=value per line; as in the other format, a value containing '=' splits
                    // into more than two parts and is skipped.
                    List<String> listAll = new ArrayList<>(Arrays.asList(strparts));

                    // 設定値を要素単位に分割
                    for (String itemStr : listAll) {
                        if (itemStr != null && itemStr.contains("=")) {
                            String[] itemParts = itemStr.split("=");
                            if (itemParts != null && itemParts.length == 2) {
                                String key = itemParts[0];
                                String value = itemParts[1];
                                if ("cname".equals(key)) {
                                    qrInfo.companyName = value;
                                } else if ("div".equals(key)) {
                                    qrInfo.division = value;
                                } else if ("ip".equals(key)) {
                                    qrInfo.ipAddress = value;
                                } else if ("mac".equals(key)) {
                                    // 使用しない
                                } else if ("ssid".equals(key)) {
                                    qrInfo.ssid = value;
                                } else if ("key".equals(key)) {
                                    qrInfo.password = value;
                                } else if ("dmode".equals(key)) {
                                    qrInfo.directMode = value;
                                }
                            }
                        }
                    }

                    // The extended code is accepted only when cname and div equal the two literals
                    // checked here exactly, case included. Any other value, or a missing line,
                    // makes qrInfo null, which leads to the reading-error dialog with the 500 ms
                    // landscape delay.
                    if (!"Canon".equals(qrInfo.companyName) || !"OIP".equals(qrInfo.division)) {
                        // 拡張タイプに記載されている値が異なっている場合は、無効値を設定
                        qrInfo = null;
                    }
                }
            }

            // 起動されたQRタイプで処理を切り分け
            if (qrInfo != null) {

                // Logged once per parsed code, before any connection work starts; the event number
                // is passed as given.
                AnalyticsLogger.logEvent(109);
                AnalyticsLogger.flush();

                // From API 29 the network is requested through WifiNetworkHelper. Older releases
                // build a WifiConfiguration and hand it to WifiUtil. Both branches make the same
                // decisions in the same order: already on the code's SSID, then the landscape
                // deferral, then connect.
                if(Build.VERSION.SDK_INT >= 29) {

                    // An empty SSID and an empty password together mean LAN mode: no network is
                    // requested and the current connection is checked instead. A code with only a
                    // password is not LAN mode but has no SSID to request, so it ends in the
                    // failure dialog.
                    String ssidName = qrInfo.ssid;
                    String encryptionKey = qrInfo.password;

                    // SSID/Wi-Fi設定値が未設定の場合はLAN接続と判断
                    isLanConnection = ((CNMLJCmnUtil.isEmpty(ssidName)) && (CNMLJCmnUtil.isEmpty(encryptionKey)));

                    // QRから取得したSSIDが現在接続済の場合、Wi-Fi切断/接続処理は不要のため、機種設定処理を行う。
                    if (!CNMLJCmnUtil.isEmpty(ssidName) && ssidName.equals(WifiUtil.getCurrentSsid())) {
                        if (qrInfo.pattern == 4) {
                            // Wi-Fi設定
                            ViewUtil.setQrSearching(true);
                            ScreenRouter.instance.changeScreen(ScreenRouter.ScreenType.DTC002_AUTO_SEARCH, null, null);
                        } else {
                            // The phone is already on the code's SSID, so no network change is
                            // made. Device search starts without going through onSetupResult, so
                            // needsRegistration stays false and the found device is not stored as
                            // the session's last device.
                            ViewUtil.networkChangedByQr = true;
                            ViewUtil.setQrSearching(false);
                            if (WifiUtil.pendingOperation != null) {
                                WifiUtil.stopWifiSetup(AppContextHolder.context);
                            }
                            PrintFlags.instance.reset();
                            if(bClsFld_IsFoldedNow){
                                    settingViewWait(View.VISIBLE);
                                    AppContextHolder.transitionEnabled = false;
                                    mainHandler.postDelayed(new WaitRunnable(this), 500);
                            } else {
                                // The progress dialog is cancelable; cancelling it runs
                                // ProgressDialogListener.onDialogCancelled, which stops the search
                                // and leaves the screen.
                                if (startDeviceSearch()) { // 端末検索実行
                                    // 端末検索のためProgressDialog表示
                                    showProgressDialog("QR_READ_RESULT_INFO_GETTING_TAG",
                                            R.string.gl_DeviceInfoGetting,
                                            R.string.gl_Cancel, true);
                                } else {
                                    // 端末検索失敗ダイアログ表示
                                    showErrorDialog("QR_READ_RESULT_FAILED_TAG",
                                            R.string.ms_DeviceStatus_NoConnection);
                                }
                            }
                        }
                    } else {
                        // 端末の状態初期化
                        // LAN接続の場合は、ネットワーク指定を行わないためフラグを立てない。
                        if (!isLanConnection){
                            // networkChangedByQr is set only when a network will actually be
                            // requested; LAN mode leaves it as it was.
                            ViewUtil.networkChangedByQr = true;
                        }

                        // Session state, any pending Wi-Fi setup and print flags are reset before
                        // the new request is made.
                        SessionManager.getInstance().refresh();
                        if (WifiUtil.pendingOperation != null) {
                            WifiUtil.stopWifiSetup(AppContextHolder.context);
                        }
                        PrintFlags.instance.reset();

                        // 横向き表示の場合は遅延して処理する
                        if (bClsFld_IsFoldedNow){
                            settingViewWait(View.VISIBLE);
                            AppContextHolder.transitionEnabled = false;
                            mainHandler.postDelayed(new WaitRunnable2(this), 500);
                        } else {
                            // With Wi-Fi off, no request can be made yet. The system Wi-Fi panel
                            // is opened with request code 900, and onActivityResult makes the same
                            // LAN-or-connect decision once the panel closes.
                            if (!WifiUtil.isWifiEnabled()) {
                                // Wi-Fiが無効の場合はWi-Fi設定パネルを開く
                                WifiNetworkHelper.disableWifiNetwork(AppContextHolder.context);
                                startActivityForResult(new Intent("android.settings.panel.action.WIFI"), 900);
                                // onPause, onStop and isClosedWifiInterrupt do not act on
                                // OPEN_PANEL, so leaving the app while the panel is open does not
                                // report an error.
                                mChangingSsidFlag = WifiChangeState.OPEN_PANEL;
                            } else {
                                // wifiが有効状態
                                if (isLanConnection) {

                                    // In LAN mode nothing is requested. The current connection
                                    // state is reported straight to onSetupResult.
                                    UpdateStatus networkStatus = !WifiUtil.isWifiConnected(AppContextHolder.context) ? UpdateStatus.ERROR : UpdateStatus.SUCCESSFUL;

                                    // Wi-Fi設定の切断/接続処理不要でそのまま機種設定処理を行う
                                    onSetupResult(networkStatus);
                                } else {
                                    // The outcome of the request is not known here: connect is
                                    // given this fragment as listener and the outcome arrives in
                                    // onSetupResult. result only records whether a request was
                                    // made.
                                    boolean result = false;

                                    // Wi-Fi接続要求
                                    String requestSsid = qrInfo.ssid;
                                    String requestKey = qrInfo.password;
                                    if (!CNMLJCmnUtil.isEmpty(requestSsid)) {
                                        // The key is passed as read, even when empty.
                                        WifiNetworkHelper.connect(AppContextHolder.context, requestSsid, requestKey, this);
                                        result = true;
                                    }

                                    // Wi-Fi切断・接続処理を行った場合は、Wi-Fi切断・接続処理実行ダイアログ表示
                                    if (result) {
                                        // REQUEST marks that a network request is pending. onPause
                                        // moves it to CONNECTING, and onStop or
                                        // isClosedWifiInterrupt turn either state into STOP.
                                        // onSetupResult, or the panel result, sets it
                                        // back to FINISH.
                                        mChangingSsidFlag = WifiChangeState.REQUEST;
                                        showProgressDialog("QR_READ_RESULT_INFO_GETTING_TAG",
                                                R.string.gl_WiFiConnectionInfoGetting,
                                                R.string.gl_Cancel, true);
                                    } else {
                                        // Wi-Fi切断・接続処理失敗ダイアログ表示
                                        int errMsgId = getErrorMessageId();
                                        // Reached when Wi-Fi is on, the code is not LAN mode and
                                        // the SSID is empty, so the code carried only a password.
                                        // getErrorMessageId then returns the no-connection
                                        // message, because its direct-mode case also needs an
                                        // empty password.
                                        showErrorDialog("QR_READ_RESULT_FAILED_TAG", errMsgId);
                                    }
                                }

                            }
                        }


                    }
                } else {
                    // Android 10 未満の接続処理
                    // Wi-Fi設定の情報より切断/接続用のコンフィグを生成する
                    WifiConfiguration conf = new WifiConfiguration();
                    // The SSID and key are wrapped in double quotes, as WifiConfiguration expects
                    // for plain text values. An empty password gives an open network with no key
                    // management; any other value gives a WPA/WPA2 pre-shared-key entry.
                    conf.SSID = "\"" + qrInfo.ssid + "\"";
                    String secuType = qrInfo.password;

                    if (CNMLJCmnUtil.isEmpty(secuType)) {
                        // 暗号化なし(open)
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        conf.allowedAuthAlgorithms.clear();
                    } else {
                        conf.preSharedKey = "\"" + secuType + "\"";
                        // WPA/WPA2(wpa)
                        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    }
                    String ssidName = qrInfo.ssid;
                    String encryptionKey = qrInfo.password;

                    // SSID/Wi-Fi設定値が未設定の場合はLAN接続と判断
                    isLanConnection = ((CNMLJCmnUtil.isEmpty(ssidName)) && (CNMLJCmnUtil.isEmpty(encryptionKey)));

                    // QRから取得したSSIDが現在接続済の場合、Wi-Fi切断/接続処理は不要のため、機種設定処理を行う。
                    if (!CNMLJCmnUtil.isEmpty(ssidName) && ssidName.equals(WifiUtil.getCurrentSsid())) {
                        if (qrInfo.pattern == 4) {
                            // Wi-Fi設定
                            ViewUtil.setQrSearching(true);
                            ScreenRouter.instance.changeScreen(ScreenRouter.ScreenType.DTC002_AUTO_SEARCH, null, null);
                        } else {
                            ViewUtil.networkChangedByQr = true;
                            ViewUtil.setQrSearching(false);
                            if (WifiUtil.pendingOperation != null) {
                                WifiUtil.stopWifiSetup(AppContextHolder.context);
                            }
                            PrintFlags.instance.reset();
                            if (bClsFld_IsFoldedNow) {
                                settingViewWait(View.VISIBLE);
                                AppContextHolder.transitionEnabled = false;
                                mainHandler.postDelayed(new WaitRunnable(this), 500);
                            } else {
                                if (startDeviceSearch()) { // 端末検索実行
                                    // 端末検索のためProgressDialog表示
                                    showProgressDialog("QR_READ_RESULT_INFO_GETTING_TAG",
                                            R.string.gl_DeviceInfoGetting, R.string.gl_Cancel,
                                            true);
                                } else {
                                    // 端末検索失敗ダイアログ表示
                                    showErrorDialog("QR_READ_RESULT_FAILED_TAG",
                                            R.string.ms_DeviceStatus_NoConnection);
                                }
                            }

                        }
                    } else {
                        // 端末の状態初期化
                        // LAN接続の場合は、ネットワーク指定を行わないためフラグを立てない。
                        if (!isLanConnection){
                            ViewUtil.networkChangedByQr = true;
                        }
                        SessionManager.getInstance().refresh();

                        if (WifiUtil.pendingOperation != null) {
                            WifiUtil.stopWifiSetup(AppContextHolder.context);
                        }
                        PrintFlags.instance.reset();

                        // 横向き表示の場合は遅延して処理する
                        if (bClsFld_IsFoldedNow) {
                            settingViewWait(View.VISIBLE);
                            AppContextHolder.transitionEnabled = false;
                            // WaitRunnable4 receives the configuration built above, so the
                            // deferred connection uses the same settings as the immediate call
                            // below.
                            mainHandler.postDelayed(new WaitRunnable4(this, conf), 500);
                        } else{
                            // Only a true result shows the progress dialog. Later results come
                            // through onSetupResult.
                            if (WifiUtil.getInstance().connect(AppContextHolder.context, conf, isLanConnection, this, 60000)) {
                                // SSIDの切断/接続処理を行う場合は、切断・接続実行ダイアログ表示
                                showProgressDialog("QR_READ_RESULT_INFO_GETTING_TAG",
                                        R.string.gl_WiFiConnectionInfoGetting, R.string.gl_Cancel,
                                        true);
                            } else {
                                // QR解析失敗ダイアログ表示
                                showErrorDialog("QR_READ_RESULT_FAILED_TAG", getErrorMessageId());
                            }
                        }



                    }
                }
            } else {
                // QR解析不可ダイアログ表示
                showErrorDialogWithDelay("QR_READ_RESULT_READING_ERROR_TAG", R.string.ms_QRCodeReaderFailed,
                        bClsFld_IsFoldedNow);
            }

        } else if (qrType == 2) { // カメラ使用不可
            // QR読み取り不可ダイアログ表示
            showErrorDialogWithDelay("QR_READ_RESULT_CAMERA_ERROR_TAG",
                    AppContextHolder.previousScreen == ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS ?
                            R.string.ms_NoPermissionCameraServiceSendSetting
                            : R.string.ms_NoPermissionCameraService,
                    bClsFld_IsFoldedNow);
        }
    }

    /**
     * {@inheritDoc}
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 成功・失敗いずれもSSID設定は終了とする。
        super.onActivityResult(requestCode, resultCode, data);

        //パネルのrequestCode
        if (requestCode == 900){
            // Set to FINISH for every result code, so a later onStart or onStop does not treat the
            // panel round trip as an interrupted request.
            mChangingSsidFlag = WifiChangeState.FINISH;

            // The panel's result code is not checked; only the current Wi-Fi state decides. If
            // Wi-Fi is still off, or qrInfo is null, the failure dialog with the message from
            // getErrorMessageId is shown.
            if (qrInfo != null && WifiUtil.isWifiEnabled()) {
                if (isLanConnection) {
                    // In LAN mode the request is replaced by a check: SUCCESSFUL if Wi-Fi is now
                    // connected, ERROR otherwise, passed straight to onSetupResult.
                    UpdateStatus networkStatus = !WifiUtil.isWifiConnected(AppContextHolder.context) ? UpdateStatus.ERROR : UpdateStatus.SUCCESSFUL;
                    // Wi-Fi設定の切断・接続処理不要の為、そのまま機種設定処理を行う
                    onSetupResult(networkStatus);
                } else {
                    // Wi-Fi接続要求
                    boolean result = false;
                    // This block repeats the API 29 request path in onActivityCreated; the two
                    // copies have to stay in step.
                    String requestSsid = qrInfo.ssid;
                    String requestKey = qrInfo.password;
                    if (!CNMLJCmnUtil.isEmpty(requestSsid)) {
                        WifiNetworkHelper.connect(AppContextHolder.context, requestSsid, requestKey, this);
                        result = true;
                    }
                    // Wi-Fi切断・接続処理を行った場合は、Wi-Fi切断・接続処理実行ダイアログ表示
                    if (result) {
                        mChangingSsidFlag = WifiChangeState.REQUEST;
                        showProgressDialog("QR_READ_RESULT_INFO_GETTING_TAG",
                                R.string.gl_WiFiConnectionInfoGetting, R.string.gl_Cancel, true);
                    } else {
                        // Wi-Fi切断・接続処理失敗ダイアログ表示
                        int errMsgId = getErrorMessageId();
                        showErrorDialog("QR_READ_RESULT_FAILED_TAG", errMsgId);
                    }
                }
            } else {
                // QR解析失敗ダイアログ表示
                showErrorDialog("QR_READ_RESULT_FAILED_TAG", getErrorMessageId());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackKey() {
        // Returns the busy flag. onActivityCreated sets it to true, so back presses are reported
        // as handled for as long as the flag stays set.
        if (mClickedFlg) {
            return true;
        }
        return false;
    }

    /**
     * 実機へ接続できない場合のエラー文字取得
     */
    public final int getErrorMessageId() {
        // The default is the no-connection message. Only a code with no SSID, no password and
        // directMode "1" gets the direct-connection message. Such a code is in LAN mode, so this
        // message appears when its connection check or device search fails.
        int messageId = R.string.ms_DeviceStatus_NoConnection;
        if (qrInfo != null) {
            if (CNMLJCmnUtil.isEmpty(qrInfo.ssid) &&
                    CNMLJCmnUtil.isEmpty(qrInfo.password) &&
                    "1".equals(qrInfo.directMode)) {
                messageId =
                        R.string.ms_DirectConnectionNotStartedError;
            }
        }
        return messageId;
    }

    /**
     * Static, so the finder callback and the timer tasks can stop everything through the fragment
     * reference. It clears the tracking receiver and cancels tracking, then stops status
     * observation on every found and every registered device. Last, it cancels and clears the
     * search timer, removes the finder's receiver and stops the finder. Null checks on the timer
     * and on each device let it run again after a search has already ended.
     */
    public static void stopDeviceSearch(CNDEQrCodeResultFragment fragment) {

        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();

        CNMLDeviceWifiFinder deviceFinder = CNMLDeviceWifiFinder.getInstance();

        List<CNMLDevice> foundList = deviceFinder.getFoundDevices();
        if (!CNMLJCmnUtil.isEmpty(foundList)) {
            for (CNMLDevice cnmlDevice : foundList) {
                if (cnmlDevice != null) {
                    cnmlDevice.setObserveReceiver(null);
                    cnmlDevice.stopObserveDeviceStatus();
                }
            }
        }

        List<CNMLDevice> registerList = CNMLDeviceManager.getRegisteredDevices();
        if (!CNMLJCmnUtil.isEmpty(registerList)) {
            for (CNMLDevice cnmlDevice : registerList) {
                if (cnmlDevice != null) {
                    cnmlDevice.setObserveReceiver(null);
                    cnmlDevice.stopObserveDeviceStatus();
                }
            }
        }

        // Whichever timer is stored, the 3000 ms timeout or the one-second retry, is cancelled
        // here, so a scheduled retry is dropped along with the search.
        if (fragment.searchTimer != null) {
            fragment.searchTimer.cancel();
            fragment.searchTimer = null;
        }

        deviceFinder.setReceiver(null);
        deviceFinder.stopFindDevice();
    }

    /**
     * LAN/WiFi接続の端末紐づけ
     */
    public final void connectToDevice(@Nullable CNMLDevice device) {
        CNMLACmnLog.outObjectInfo(2, this, "[QR]setInfoDevice", "device:" + device);

        // The timer is cancelled but the field keeps its reference until stopDeviceSearch or a new
        // search replaces it.
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        // The rest runs on the main thread because it closes a dialog and navigates. This method
        // is reached from dialog dismissal, the updater result and finder callbacks.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                closeProgressDialog();
                // returnScreen is used whatever it holds; unlike the alert dismissal,
                // previousScreen is never a fallback here.
                ScreenRouter.ScreenType param = AppContextHolder.returnScreen;
                // Only a BleDevice gets the connection type, the analytics event and the
                // selected-device assignment; any other CNMLDevice returns without changing
                // AppContextHolder.selectedDevice. The type is "LAN" when the code had neither
                // SSID nor password, "Direct" otherwise.
                if(device instanceof BleDevice) {
                    BleDevice bleDevice = (BleDevice) device;
                    if(isLanConnection){
                        bleDevice.getMap().put("LastConnectedType", "LAN");
                        AnalyticsLogger.logDeviceEvent(93, bleDevice);
                        AnalyticsLogger.flush();
                    } else {
                        bleDevice.getMap().put("LastConnectedType", "Direct");
                        AnalyticsLogger.logDeviceEvent(94, bleDevice);
                        AnalyticsLogger.flush();
                    }
                    AppContextHolder.selectedDevice = bleDevice;
                }

                ScreenRouter.instance.returnToScreen(param);
            }
        });
    }

    /**
     * 待ち画面の表示状態を更新する
     */
    public final void settingViewWait(int state) {
        // Null-checked because waitLayout comes from findViewById on the activity and may be null;
        // onDestroy also calls this.
        if (waitLayout != null) {
            waitLayout.setVisibility(state);
        }
    }

    /**
     * エラーダイアログ表示
     *
     * @param tag            エラーの種類
     * @param errorMessageId エラー文字
     */
    public final void showErrorDialog(@Nullable String tag, int errorMessageId) {
        // The progress dialog is closed first so it is not left under the alert. A second error
        // with the same tag while the first is still showing is dropped, because both the search
        // timer and the finder callback can report failure.
        closeProgressDialog();
        // QR解析失敗ダイアログ表示
        final FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null && manager.findFragmentByTag(tag) == null) {
            // エラーダイアログ表示
            DialogShower.show(manager, CNDEAlertDialog.newInstanceById(
                    new AlertDialogListener(), errorMessageId, R.string.gl_Ok, 0, true), tag);
        }

    }

    /**
     * エラーダイアログ表示 遅延機能付き
     *
     * @param tag            エラーの種類
     * @param errorMessageId エラー文字
     * @param bDelay         true:遅延表示
     */
    public final void showErrorDialogWithDelay(@Nullable final String tag, final int errorMessageId,
                                               boolean bDelay) {
        // With bDelay the overlay is shown and the dialog follows 500 ms later through
        // mainHandler; AlertDialogListener hides the overlay again when the dialog appears.
        if (bDelay) {
            settingViewWait(View.VISIBLE);

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(tag, errorMessageId);
                }
            }, 500);
        } else {
            showErrorDialog(tag, errorMessageId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CNMLACmnLog.outStaticInfo(2, this.getClass(), "onStart",
                "mChangingSsidFlag is " + mChangingSsidFlag);

        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29 and later, STOP means the fragment was stopped while a network request was
            // pending. On return the network is disabled and ERROR goes through onSetupResult,
            // which shows the failure dialog.
            if (mChangingSsidFlag == WifiChangeState.STOP) {
                WifiNetworkHelper.disableWifiNetwork(AppContextHolder.context);

                onSetupResult(UpdateStatus.ERROR);
            }
        }
    }

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.QRCODE_RESULT;
    }


    @Override
    public void onSetupResult(UpdateStatus result) {
        CNMLACmnLog.outObjectInfo(2, this, "[QR]onSetupResult",
                "result:" + result);

        // フラグを変更する
        mChangingSsidFlag = WifiChangeState.FINISH;
        // FINISH was already set on the calling thread, before this posted work runs, so lifecycle
        // callbacks arriving in between no longer see a pending request.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // errMsgId stays DEFAULT_CODE (0) on every path that carries on normally; any
                // resource id set below counts as failure and ends in the alert.
                int errMsgId = DEFAULT_CODE;
                // Trace: with searchDeadline at T+14000, each search gets 3000 ms plus a 1000 ms
                // pause, so searches start at T, T+4000, T+8000 and T+12000. The fourth times out
                // at T+15000, past the deadline, so the error appears after four attempts.
                if (result == UpdateStatus.SUCCESSFUL) {
                    // 処理打ち切り時刻 14000ミリ秒後とする
                    searchDeadline = System.currentTimeMillis() + 14000;
                    SessionManager.WifiCredentials wifiCredentials = null;
                    if (qrInfo != null) {
                        wifiCredentials = new SessionManager.WifiCredentials(qrInfo.ssid, qrInfo.password);
                    }
                    // notifyWifiResult receives the code's credentials, or null when qrInfo is
                    // null; the 3 is passed as given.
                    SessionManager.getInstance().notifyWifiResult(3, wifiCredentials);
                    // Tells the search result handler to store the next single found device as the
                    // session's last device; the handler clears the flag once it has used it.
                    needsRegistration = true;
                    if (qrInfo != null) {
                        if (qrInfo.pattern == 4) {
                            closeProgressDialog();
                            ViewUtil.setQrSearching(true);
                            ScreenRouter.instance.changeScreen(ScreenRouter.ScreenType.DTC002_AUTO_SEARCH, null, null);
                        } else {
                            ViewUtil.setQrSearching(false);

                            // Wi-Fi切断/接続処理の成功であった場合は、端末検索のためProgressDialog更新
                            if (SessionManager.getInstance().setupCompleted) {
                                // When the session already reports setup completed, no search is
                                // made. The dialog closes, and a default device that is a
                                // BleDevice gets the connection type and analytics event. The
                                // screen then returns to returnScreen, and selectedDevice is not
                                // changed on this path.
                                closeProgressDialog();
                                ScreenRouter.ScreenType param = AppContextHolder.returnScreen;
                                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                                if(defaultDevice instanceof BleDevice) {
                                    BleDevice bleDevice = (BleDevice) defaultDevice;
                                    if(isLanConnection){
                                        bleDevice.getMap().put("LastConnectedType", "LAN");
                                        AnalyticsLogger.logDeviceEvent(93, bleDevice);
                                        AnalyticsLogger.flush();
                                    } else {
                                        bleDevice.getMap().put("LastConnectedType", "Direct");
                                        AnalyticsLogger.logDeviceEvent(94, bleDevice);
                                        AnalyticsLogger.flush();
                                    }
                                }
                                ScreenRouter.instance.returnToScreen(param);
                            } else if (startDeviceSearch()) { // 端末検索実行
                                // The same dialog is reused and only its message changes, so one
                                // dialog stays up across the Wi-Fi connection and the search. If
                                // alertDialog is null the message is simply not updated.
                                String message;
                                message = getString(R.string.gl_DeviceInfoGetting);

                                CNMLACmnLog.outObjectInfo(2, CNDEQrCodeResultFragment.this,
                                        "updateProgressMessage", "[QR]message:" + message);

                                if (alertDialog != null) {
                                    alertDialog.setMessage(message);
                                }

                            } else {
                                errMsgId = getErrorMessageId();
                            }
                        }
                    }
                } else {
                    // Every non-success value, timeout or not, takes its message from
                    // getErrorMessageId.
                    if (UpdateStatus.TIMEOUT_WIFIENABLING == result || UpdateStatus.TIMEOUT_CONNECTING == result) {
                        // Wi-Fi接続失敗ダイアログ表示
                        errMsgId = getErrorMessageId();
                    } else {
                        // Wi-Fi切断失敗ダイアログ表示
                        errMsgId = getErrorMessageId();
                    }
                }

                // エラー発生時
                if (errMsgId != DEFAULT_CODE) {
                    // QR解析失敗ダイアログ表示
                    showErrorDialog("QR_READ_RESULT_FAILED_TAG", errMsgId);
                }
            }
        });
    }

    /**
     * Acts only while a request is pending (REQUEST or CONNECTING): the state becomes STOP, the
     * network is disabled and ERROR is reported. It returns false in every case.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public boolean isClosedWifiInterrupt() {
        // スクリーンを閉じる時にWi-Fi切断/接続処理の場合
        if (mChangingSsidFlag == WifiChangeState.REQUEST || mChangingSsidFlag == WifiChangeState.CONNECTING) {
            // フラグを変更する
            mChangingSsidFlag = WifiChangeState.STOP;

            WifiNetworkHelper.disableWifiNetwork(AppContextHolder.context);

            onSetupResult(UpdateStatus.ERROR);
        }
        return false;
    }

    @Override
    public void onResume() {
        CNMLACmnLog.outStaticInfo(2, this.getClass(), "onResume",
                "mChangingSsidFlag is " + mChangingSsidFlag);
        super.onResume();
    }

    @Override
    public void onPause() {
        CNMLACmnLog.outStaticInfo(2, this.getClass(), "onPause",
                "mChangingSsidFlag is " + mChangingSsidFlag);
        super.onPause();
        // Only REQUEST moves to CONNECTING, so a pause alone does not end the request; onStop or
        // isClosedWifiInterrupt then decide whether it is abandoned.
        if (Build.VERSION.SDK_INT >= 29) {
            if (mChangingSsidFlag == WifiChangeState.REQUEST) {
                mChangingSsidFlag = WifiChangeState.CONNECTING;
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CNMLACmnLog.outStaticInfo(2, this.getClass(), "onStop",
                "mChangingSsidFlag is " + mChangingSsidFlag);
        // onStart checks for STOP, so a request still pending when the screen goes to the
        // background fails when the screen comes back.
        if (Build.VERSION.SDK_INT >= 29) {
            if (mChangingSsidFlag == WifiChangeState.REQUEST || mChangingSsidFlag == WifiChangeState.CONNECTING) {
                // フラグを変更する
                mChangingSsidFlag = WifiChangeState.STOP;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // waitLayout belongs to the activity, not to this fragment's view, so it is hidden here;
        // otherwise it would stay on screen after the fragment is gone.
        settingViewWait(View.INVISIBLE);
    }

    /**
     * QR情報のIPアドレスで端末検索を開始する
     */
    public final boolean startDeviceSearch() {
        // Returns false only when qrInfo is null. Otherwise it registers a new receiver, starts a
        // search for qrInfo.ipAddress and arms the timeout, then returns true without waiting for
        // a result. Each call, including the timer's retries, replaces the receiver and the timer.
        CNMLACmnLog.outObjectMethod(3, this, "executeFindDevice");

        if (qrInfo != null) {
            // CNMLDeviceFinderInterfaceの受信インターフェース登録
            CNMLDeviceWifiFinder.ReceiverInterface receiver =
                    new CNMLDeviceWifiFinder.ReceiverInterface() {

                        @Override
                        public void foundDevicesNotify(
                                @NonNull final CNMLDeviceFinderInterface finder, final int error) {

                            // The search is stopped before the result is read, which also cancels
                            // the timeout timer, so that timer does not fire later for this
                            // search.
                            stopDeviceSearch(CNDEQrCodeResultFragment.this);

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-zero error from the finder shows the failure dialog
                                    // without looking at the found list.
                                    if (error != 0) {
                                        // QR解析失敗ダイアログ表示
                                        showErrorDialog("QR_READ_RESULT_FAILED_TAG", getErrorMessageId());
                                    } else {

                                        List<CNMLDevice> resultList =
                                                new ArrayList<CNMLDevice>(finder.getFoundDevices());

                                        // Exactly one device must be found; none, or two or more,
                                        // both show the failure dialog.
                                        if (CNMLJCmnUtil.isEmpty(resultList) || resultList.size() != 1) {
                                            // QR解析失敗ダイアログ表示
                                            showErrorDialog("QR_READ_RESULT_FAILED_TAG", getErrorMessageId());
                                        } else {
                                            CNMLDevice device = resultList.get(0);

                                            if (device != null) {
                                                AppContextHolder.registerDevice(device);
                                            }

                                            // needsRegistration is true only after a SUCCESSFUL
                                            // onSetupResult and is reset here, so a later result
                                            // in the same run does not set the last device again.
                                            if (needsRegistration) {
                                                SessionManager.getInstance().setLastDevice(device);
                                                needsRegistration = false;
                                            }

                                            // The cancelable info dialog is replaced by one with
                                            // no button (buttonId 0), cancelable false and a
                                            // different tag, so the additional update cannot be
                                            // cancelled from this screen.
                                            closeProgressDialog();
                                            // 追加更新中のProgressDialog
                                            showProgressDialog("QR_READ_RESULT_SUCCESS_TAG", R.string.gl_AdditionalUpdateProcessing, 0, false);

                                            // The new progress dialog stays up until
                                            // connectToDevice or showErrorDialog closes it.
                                            additionalUpdateDevice(device);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void findDeviceFinishNotify(
                                @NonNull CNMLDeviceFinderInterface finder, final int error) {
                        }

                        @Override
                        public void foundDevicesV6Notify(@NonNull CNMLDeviceWifiFinder finder,
                                                         final int error) {
                        }
                    };

            // The finder comes from getInstance, and setting its receiver replaces any earlier
            // one, so only the latest search's callbacks reach this fragment.
            CNMLDeviceWifiFinder deviceFinder = CNMLDeviceWifiFinder.getInstance();
            deviceFinder.setReceiver(receiver);

            // 検索タイプ
            CNMLPrintLibrary.setWifiFindInterfaceMode(CNMLWifiFindInterfaceModeType.WIFI);

            PrintFlags.instance.reset();

            // CNMLDeviceFinderInterfaceを探索開始
            deviceFinder.startFindDevice(qrInfo.ipAddress);

            // 一定時間後に検索を打ち切るTimerを動かす
            searchTimer = new Timer();
            // Each attempt gets 3000 ms. Paths that start the search without going through
            // onSetupResult keep the previous searchDeadline (0 at first), so their first
            // timeout shows the error instead of retrying.
            searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CNMLACmnLog.outObjectMethod(2, this,
                            "run", "\u691c\u7d22\u306e\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8");
                    stopDeviceSearch(CNDEQrCodeResultFragment.this);
                    // Cleared after the stop so the retry timer below can take its place.
                    searchTimer = null;

                    // 時間に達している
                    if (searchDeadline <= System.currentTimeMillis()) {
                        // QR解析失敗ダイアログ表示
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 実機へ接続できない場合 エラー表示
                                showErrorDialog("QR_READ_RESULT_FAILED_TAG", getErrorMessageId());
                            }
                        });

                    } else {
                        // 1秒後に再検索
                        CNMLACmnLog.outObjectInfo(2, this, "run",
                                "\u518d\u691c\u7d22\u30a4\u30f3\u30bf\u30fc\u30d0\u30eb");
                        // This one-second timer is stored in searchTimer, so stopDeviceSearch
                        // and connectToDevice cancel the retry too.
                        Timer timer = new Timer();
                        searchTimer = timer;
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The retry timer runs a single task, so it cancels itself to end
                                // its thread.
                                timer.cancel();
                                CNMLACmnLog.outObjectInfo(2, this, "run",
                                        "\u518d\u691c\u7d22\u30a4\u30f3\u30bf\u30fc\u30d0\u30eb\u306e\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8");
                                // 時間外と判断
                                if (searchDeadline <= System.currentTimeMillis()) {
                                    // QR解析失敗ダイアログ表示
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 実機へ接続できない場合 エラー表示
                                            showErrorDialog("QR_READ_RESULT_FAILED_TAG", getErrorMessageId());
                                        }
                                    });
                                } else {
                                    CNMLACmnLog.outObjectInfo(2, this, "run",
                                            "\u518d\u691c\u7d22\u958b\u59cb");
                                    // The restart registers a fresh receiver and arms a new 3000
                                    // ms timeout, so the loop goes on until one device answers or
                                    // searchDeadline passes.
                                    startDeviceSearch();
                                }
                            }
                        }, 1000);

                    }
                }
            }, 3000);

            // true only means the search was started; success or failure arrives later on the main
            // thread.
            return true;
        }

        return false;
    }

    /**
     * 追加更新（Scan & Print）
     */
    protected void additionalUpdateDevice(@Nullable CNMLDevice device) {
        CNMLACmnLog.outObjectInfo(2, this,
                "[QR]additionalUpdateDevice", "device:" + device);

        // If the found device is already the default device, no additional update is made and the
        // device is connected at once.
        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
        if ((defaultDevice != null) && defaultDevice.equals(device)) {
            connectToDevice(device);
            return;
        }

        // 追加更新の失敗時にも接続処理を行うため保持します。
        pendingDevice = device;

        QrAdditionalListener listener = new QrAdditionalListener(this);
        // SCAN is the only entry in the list and PRINT is passed on its own; the same list
        // instance is given to createUpdater twice.
        ArrayList<FunctionType> predefinedServices = new ArrayList<FunctionType>(2);
        predefinedServices.add(FunctionType.SCAN);

        AdditionalUpdater updater = UpdaterFactory.createUpdater(
                predefinedServices, FunctionType.PRINT, device, predefinedServices);
        updater.listener = listener;
        // A return code of 3 connects the device at once. A code of 0 leaves the non-cancelable
        // progress dialog up, and nothing more happens here. Any other value shows an alert whose
        // dismissal still connects pendingDevice.
        int rc = updater.start();
        if (rc == 3) {
            connectToDevice(device);
        } else if (rc != 0) {
            // 追加更新失敗ダイアログ表示
            showErrorDialog("QR_READ_RESULT_ADDITIONAL_ERROR_REGIST_TAG",
                    R.string.gl_AdditionalUpdateFailure);
        }
    }


    /**
     * ProgressDialogを閉じる
     */
    public final void closeProgressDialog() {
        // Does nothing when no progress dialog is tracked. Otherwise it dismisses the dialog if it
        // has one and clears both references, so alertDialog never outlives the progress dialog it
        // belongs to.
        CNMLACmnLog.outObjectInfo(2, this,
                "closeProgress", "[QR]closeProgress");

        // プログレス表示中の画面を閉じる
        if (progressDialog != null) {
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            progressDialog = null;
            alertDialog = null;
        }
    }

    /**
     * ProgressDialogを表示する
     *
     * @param tag        ダイアログタグ
     * @param messageId  メッセージのリソースID
     * @param buttonId   表示するボタンのリソースID 0=ボタン非表示
     * @param cancelable キャンセル可否
     * @return true:表示可能 false:表示不可能
     */
    public final boolean showProgressDialog(@Nullable String tag, int messageId, int buttonId,
                                            boolean cancelable) {
        CNMLACmnLog.outObjectInfo(2, this,
                "showProgress", "[QR]showProgress");

        // Returns false and shows nothing when the router has no FragmentManager or a fragment
        // with this tag already exists; progressDialog then keeps its previous value.
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null
                && manager.findFragmentByTag(tag) == null) {

            String button = null;
            // buttonId 0 means no button, as the additional-update dialog uses.
            if (buttonId != 0) {
                button = getString(buttonId);
            }

            // The new dialog replaces the reference in progressDialog; alertDialog is set later,
            // when ProgressDialogListener sees the dialog shown.
            progressDialog = CNDEProgressDialog.newInstance(new ProgressDialogListener(), null,
                    getString(messageId), button, 100, true, cancelable);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(progressDialog, tag);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, for example when work posted through mainHandler runs while the screen is
            // in the background; the dialog can then be lost on restore.
            transaction.commitAllowingStateLoss();
            return true;
        }
        return false;
    }
}
