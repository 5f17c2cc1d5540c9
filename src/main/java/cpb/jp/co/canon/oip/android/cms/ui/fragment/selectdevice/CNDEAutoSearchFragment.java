/*
 * Searches the connected Wi-Fi network for printers, lists what it finds, and lets the user
 * register a device, open its status screen, or hand off to a separate printing app. startFinder
 * starts the Wi-Fi finder, an 18-second stop timer and a 250 ms list task. The finder's
 * foundDevicesNotify then appends new devices to the static mDeviceList, which
 * DeviceHolder.observedDevices also points to, until stopFinder, cancelTimer or stopAllFinders end
 * the search. State is shared through static fields and DeviceHolder flags such as searchFinished
 * and selectedDevice, so a search started here can keep running while the device details screen is
 * open, and the list is restored when the user comes back. Several click paths set a clicked flag
 * that blocks further taps until a dialog listener clears it.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import b6.IJAppLauncher;
import analytics.Analytics;
import c8.AdditionalUpdateListener;
import c8.DeviceHolder;
import c8.DeviceListTimerTask;
import c8.DeviceStatusObserver;
import c8.InvalidateAdapter;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import bledevice.BleDevice;
import f6.BleDeviceUtil;
import g7.DeviceListAdapter;
import util.ViewUtil;
import blestatus.BleDeviceStatus;
import j8.AppContextHolder;
import app.network.NetworkRouter;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import m4.AdditionalUpdater;
import n7.DialogShower;
import function.FunctionType;
import r5.SessionInfo;
import wifisetup.WifiUtil;
import r9.AppIntentHelper;
import analytics.AnalyticsTracker;
import analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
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

/**
 * プリンタ選択(プリンタ自動検出).
 *
 */
public class CNDEAutoSearchFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener,
        CNMLDeviceWifiFinder.ReceiverInterface {

    /** 18秒後に探索を終了するタイマー. */
    public static Timer mTimer;

    /** 250ms周期のタイマー. */
    public static Timer mAddrPoTimer;

    /** Foundしたプリンタの数. */
    public static int sFoundCount;

    /** リストに表示済みのプリンタ数. */
    public int mTaviertenDrucker = 0;

    /** 詳細画面へ遷移したかどうか. */
    public boolean mDetailDrucker = false;

    /** 選択されたプリンタ. */
    public CNMLDevice mSelectedDevice = null;

    /** FoundしてきたプリンタのCNMLDeviceのインスタンスをもつリスト. */
    @NonNull
    public static final List<CNMLDevice> mDeviceList = new ArrayList<CNMLDevice>();

    /** プリンター一覧を表示するアダプタ. */
    public DeviceListAdapter mDeviceListAdapter = null;

    /** ハンドラ. */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 自動検出機能有効.<br>
     * trueの場合、プリンタの自動検出を有効とする.<br>
     * falseの場合、プリンタの自動検出を無効とする.<br>
     */
    public boolean mAutoSearchEnable = true;

    /** タイトル部イメージ. */
    public ImageView mTitleImgView;

    /** プリンタ検索中プログレスバー. */
    public ProgressBar mSearchProgressbar;

    /** 接続中SSID文字情報. */
    public TextView mSSIDTextView;

    /** 検出プリンタ一覧. */
    public ListView mDeviceListView;

    /** プリンタ検索結果無しメッセージのフレーム. */
    public LinearLayout mListMessageFrame;

    /** アプリ情報アイコン. */
    public ImageView mImgHelp;

    /** アプリ情報アイコンのフレーム. */
    public ViewGroup mFrameHelp;

    /** 無線設定アイコン．   */
    public ImageView mImgSetWireless;

    /** プログレスダイアログ. */
    public CNDEProgressDialog mProgressDialog = null;

    /** 再描画遅延時のステータス. */
    public boolean mDelayed = false;

    /** 再描画実行時のステータス. */
    public boolean mCalling = false;

    /** 再描画実行時の時間. */
    public long mLastCalled = 0L;

    /**
     * コンストラクタ.
     */
    public CNDEAutoSearchFragment() {
        super();
    }

    /**
     * 探索とステータス監視をすべて停止する.
     */
    public static void stopAllFinders() {
        // Stops everything the search left running: device tracking, status observation of each
        // device in DeviceHolder.observedDevices, and the Wi-Fi finder. It then records how many
        // printers were found. It is static, so dialog listeners and onBackKey can call it
        // directly. Each listener is detached before its stop call.
        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();
        // observedDevices is pointed at mDeviceList in onActivityCreated and clearDrucker, so this
        // loop stops observation of every printer in the visible list; null entries are skipped.
        List<CNMLDevice> devices = DeviceHolder.observedDevices;
        if (!CNMLJCmnUtil.isEmpty(devices)) {
            for (CNMLDevice device : devices) {
                if (device != null) {
                    device.setObserveReceiver(null);
                    device.stopObserveDeviceStatus();
                }
            }
        }
        // Only the finder's receiver and search are stopped here; the list itself is kept so its
        // size can be recorded below.
        CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
        finder.setReceiver(null);
        finder.stopFindDevice();

        // 検出したプリンタ台数を記録
        int deviceCnt = mDeviceList.size();
        // The count is the list size at the moment the search stops, so 3 printers found gives
        // PSelectMaxPrinters = 3. With no analytics counter, only save runs.
        AnalyticsTracker counter = AnalyticsLogger.counter;
        if (counter != null) {
            counter.put("PSelectMaxPrinters", deviceCnt);
        }
        AnalyticsLogger.save();
    }

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.DTC002_AUTO_SEARCH;
    }
    @Override
    public void notAllowedPermission() {
        super.notAllowedPermission();
        // A denied permission leaves the screen in place, so the tap guard is cleared to let the
        // user tap again.
        mClickedFlg = false;
    }
    @Override
    public void allowedPermission(int requestCode) {
        super.allowedPermission(requestCode);
        // Request code 1 is the location-permission code used by the wireless-setting tap in
        // onClick. When both permissions are already held, onClick calls this directly with 1, so
        // both routes end at the setup guide.
        if (requestCode == 1) {
            // 無線LAN設定ガイドを表示
            AnalyticsLogger.countEvent(128);
            AnalyticsLogger.save();
            // The model name falls back to an empty string when there is no default device or it
            // has no model name, so the event always carries a label.
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            String modelName = defaultDevice != null && defaultDevice.getModelName() != null
                    ? defaultDevice.getModelName() : "";
            Analytics.getInstance().sendEvent("ShowPrinterSetupGuide", modelName, 1L);
            switchFragment(ScreenRouter.ScreenType.DTC035_WIRELESS_LAN_SETTING_GUIDE);
        }
    }
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        // The view is only inflated here; view lookups and listeners are set later in
        // onActivityCreated, through the activity.
        return inflater.inflate(R.layout.dtc002_autosearch, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up through the activity rather than the inflated view, and each one is
        // null-checked before use because the lookup can return null.
        super.onActivityCreated(savedInstanceState);

        // タイトル部
        LinearLayout titleLayout = getActivity().findViewById(R.id.dtc002_linear_title);
        mTitleImgView = getActivity().findViewById(R.id.dtc002_img_title);

        // プログレスバー
        mSearchProgressbar = getActivity().findViewById(R.id.dtc002_progress_search);

        // SSID表示部
        ViewGroup ssidFrame = getActivity().findViewById(R.id.dtc002_vg_ssid);
        mSSIDTextView = getActivity().findViewById(R.id.dtc002_text_ssid);

        // 表示されたプリンタリスト部
        mDeviceListView = getActivity().findViewById(R.id.dtc002_listView);
        mListMessageFrame = getActivity().findViewById(R.id.dtc002_frame_search_message);

        // アプリ情報アイコン
        mFrameHelp = getActivity().findViewById(R.id.printer05_frame_showhelp);
        mImgHelp = getActivity().findViewById(R.id.printer05_img_showhelp);

        // 無線設定アイコン
        FrameLayout frameSetWireless = getActivity().findViewById(
                R.id.printer05_frame_wirelesssetting);
        mImgSetWireless = getActivity().findViewById(
                R.id.printer05_img_wirelesssetting);

        // イメージ設定
        if (mTitleImgView != null) {
            ViewUtil.setViewImage(mTitleImgView, R.drawable.ic_common_navibtn_back);
        }

        if (mSSIDTextView != null) {
            ViewUtil.setCompoundDrawables(mSSIDTextView, R.drawable.d_dtc_common_wifi, 0, 0, 0);
        }

        if (mImgHelp != null) {
            ViewUtil.setBackgroundResource(mImgHelp, R.drawable.d_common_list);
        }

        if (mImgSetWireless != null) {
            ViewUtil.setBackgroundResource(mImgSetWireless, R.drawable.d_common_list);
        }

        // イベントハンドラ登録
        if (titleLayout != null) {
            titleLayout.setOnClickListener(this);
        }

        if (ssidFrame != null) {
            ssidFrame.setOnClickListener(this);
        }

        if (mFrameHelp != null) {
            mFrameHelp.setOnClickListener(this);
        }

        if (frameSetWireless != null) {
            frameSetWireless.setOnClickListener(this);
        }

        // アダプタを設定
        mDeviceListAdapter = new DeviceListAdapter(
            AppContextHolder.context,
            this);
        // List dividers are switched off, and the adapter created just above is attached each time
        // this method runs.
        if (mDeviceListView != null) {
            mDeviceListView.setDivider(null);
            mDeviceListView.setAdapter(mDeviceListAdapter);
        }

        // Wifi接続メッセージ更新
        updateWifiMessage();

        // The no-result message and help frame start hidden; the 18-second task in startFinder
        // shows them only when the search ends with an empty list.
        if (mListMessageFrame != null) {
            mListMessageFrame.setVisibility(View.GONE);
        }

        if (mFrameHelp != null) {
            mFrameHelp.setVisibility(View.GONE);
        }

        // 無線設定時の設定
        if (frameSetWireless != null) {
            // requireNonNull throws if the session instance is missing; the static flag, when set,
            // hides the wireless-setting entry.
            Objects.requireNonNull(SessionInfo.getInstance());
            if (SessionInfo.hideWirelessSetting) {
                frameSetWireless.setVisibility(View.GONE);
            }
        }

        // Returning from the device details screen keeps the search results. Auto search is turned
        // off, so the startFinder call in onResume only reattaches the receiver instead of
        // clearing the list and searching again.
        if (ScreenRouter.instance.previousScreen == ScreenRouter.ScreenType.STS001_DEVICE_DETAILS) {
            // ステータス画面から戻ってきた場合
            if (mSearchProgressbar != null) {
                // DeviceHolder.progressBar is set before the posted work runs, so it refers to
                // this view's progress bar.
                DeviceHolder.progressBar = mSearchProgressbar;
            }

            mAutoSearchEnable = false;
            // Posted to the main looper, so the list refresh runs after the view setup in this
            // method has finished.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceListAdapter != null) {
                        List<CNMLDevice> outputDeviceList;
                        // The shared list is copied under its own lock, giving the adapter a
                        // snapshot that foundDevicesNotify cannot change while it is drawn.
                        synchronized (mDeviceList) {
                            outputDeviceList = new ArrayList<CNMLDevice>(mDeviceList);
                        }
                        // mCalling and mLastCalled are updated under the fragment's monitor, the
                        // same lock startFinder uses to throttle redraws. This timestamp makes a
                        // startFinder call within 500 ms defer its redraw.
                        synchronized(CNDEAutoSearchFragment.this) {
                            mCalling = true;
                            // プリンタリストを更新
                            mTaviertenDrucker = outputDeviceList.size();
                            mDeviceListAdapter.devices = outputDeviceList;
                            mDeviceListAdapter.notifyDataSetChanged();
                            mLastCalled = System.currentTimeMillis();
                            mCalling = false;
                        }

                        // リストでフォーカスをあてて選択中のプリンタを表示
                        CNMLDevice device = DeviceHolder.selectedDevice;
                        // Scrolls to the device chosen before the details screen opened, matching
                        // it with equals against the snapshot; with no selected device, nothing is
                        // scrolled.
                        for (int num = 0; num < outputDeviceList.size(); num++) {
                            if ((device != null) && device.equals(outputDeviceList.get(num))) {
                                mDeviceListView.setSelection(num);
                                break;
                            }
                        }

                        // Status observation restarts only when the 18-second search had already
                        // finished and Wi-Fi is still connected. Otherwise the method returns,
                        // leaving the list as drawn and the progress bar untouched.
                        boolean bool = DeviceHolder.searchFinished;
                        String ssid = WifiUtil.getSsid();
                        if (!bool || CNMLJCmnUtil.isEmpty(ssid)) {
                            return;
                        }

                        // プリンタ毎にステータス監視開始
                        for (int cnt = 0; cnt < outputDeviceList.size(); cnt++) {
                            // Each listed printer gets a fresh observer. After the loop,
                            // executeObserveDevice has left mSelectedDevice on the last entry.
                            CNMLDevice targetDevice = outputDeviceList.get(cnt);
                            executeObserveDevice(targetDevice);
                        }

                        if (mSearchProgressbar != null) {
                            mSearchProgressbar.setVisibility(ProgressBar.INVISIBLE);
                        }
                    }
                }
            });
        } else {
            // 基本側ではクリア処理だけ行う
            mAutoSearchEnable = true;
            // A fresh entry resets the found counter and list under the list lock, because finder
            // callbacks write the same fields under that lock.
            mTaviertenDrucker = 0;
            // DeviceHolder.observedDevices is pointed at the same list object, so stopAllFinders sees
            // whatever this fragment collects.
            synchronized (mDeviceList) {
                sFoundCount = 0;
                mDeviceList.clear();
                DeviceHolder.observedDevices = mDeviceList;
            }
        }
    }

    /**
     * プリンタのステータス監視を開始する.
     * @param device 監視対象のプリンタ
     */
    private void executeObserveDevice(CNMLDevice device) {
        // Detaches the device's receiver and stops any running observation before attaching a new
        // observer, so observation always restarts from a stopped state. The device is kept in
        // mSelectedDevice, which beforeSwitchFragment stops when the screen is left.
        CNMLACmnLog.outObjectMethod(3, this, "executeObserveDevice");
        DeviceStatusObserver observer = new DeviceStatusObserver(this);
        device.setObserveReceiver(null);
        device.stopObserveDeviceStatus();
        device.setObserveReceiver(observer);
        device.startObserveDeviceStatus(0L, false);
        mSelectedDevice = device;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Images are released and the references dropped, so this fragment no longer holds the
        // destroyed views.
        ViewUtil.releaseImage(mTitleImgView);
        ViewUtil.releaseImage(mImgHelp);
        ViewUtil.releaseImage(mSSIDTextView);
        ViewUtil.releaseImage(mImgSetWireless);

        mTitleImgView = null;
        mImgHelp = null;
        mSSIDTextView = null;
        mImgSetWireless = null;

        // The adapter and item listener are detached before the list view reference is dropped,
        // which removes the view's links back to this fragment.
        if (mDeviceListView != null) {
            mDeviceListView.setAdapter(null);
            mDeviceListView.setOnItemClickListener(null);
            mDeviceListView = null;
        }

        // When the details screen was opened from a row's settings frame, the progress bar and
        // adapter are kept. The search may still be running then, and the bar was handed to
        // DeviceHolder.startProgress.
        if (!mDetailDrucker) {
            ViewUtil.releaseImage(mSearchProgressbar);
            mSearchProgressbar = null;
            mDeviceListAdapter = null;
        }

        // The keep-screen-on flag is cleared for the activity on every destroy path.
        ViewUtil.setKeepScreenOn(getActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
        // Skipped when the pause comes from a screen switch, where beforeSwitchFragment already
        // calls cancelTimer. Otherwise this repeats cancelTimer's steps: it needs bound views,
        // re-enables auto search for the next onResume, and leaves the search alive while the
        // details screen is open and the 18 seconds have not passed.
        if (!getSwitchFragmentFlag()) {
            if (mDeviceListAdapter != null
                && mListMessageFrame != null
                && mFrameHelp != null) {
                mAutoSearchEnable = true;
                if (mDetailDrucker) {
                    if (!DeviceHolder.searchFinished) {
                        return;
                    }
                }
                // Both timers are static, so cancelling and nulling them here also stops timers
                // started by another instance of this screen.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mAddrPoTimer != null) {
                    mAddrPoTimer.cancel();
                    mAddrPoTimer = null;
                }
                DeviceHolder.stopProgress();
                stopFinder();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CNMLACmnLog.outObjectMethod(2, this, "onResume");

        // Every resume calls startFinder, which searches again unless the return-from-details path
        // turned auto search off.
        startFinder();
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored. While the clicked flag is set, the tap is dropped so a double
        // tap cannot open two screens or dialogs.
        if (v == null) {
            return;
        }

        if (getClickedFlg()) {
            // チャタリング防止
            return;
        }

        if (v.getId() == R.id.dtc002_linear_title) {
            // タイトル部
            // 機種選択画面に戻る
            onBackKey();
        } else {
            // Rows carry their device as the view tag, and the tag's type decides which action
            // runs.
            Object tag = v.getTag();

            if (v.getId() == R.id.dtc002_vg_ssid) {
                ViewUtil.openWifiSettings(getActivity());
            } else if (v.getId() == R.id.dtc_common_row_frame_setting) {
                // プリンタのステータス画面表示
                if (tag instanceof CNMLDevice) {
                    // The device goes into DeviceHolder.selectedDevice for the details screen.
                    // mDetailDrucker tells onPause, cancelTimer and onDestroy to leave the search
                    // running.
                    DeviceHolder.selectedDevice = (CNMLDevice) tag;
                    setClickedFlg(true);
                    mDetailDrucker = true;
                    switchFragment(ScreenRouter.ScreenType.STS001_DEVICE_DETAILS);
                }
            } else if (v.getId() == R.id.dtc_common_row_linear) {
                // プリンタリスト選択
                if ((!(tag instanceof BleDevice)) && (tag instanceof CNMLDevice)) {
                    // A tag that is a CNMLDevice but not a BleDevice goes to the separate printing
                    // app. A version code of 200 or more, such as 250, leads to the launch
                    // confirmation. A code of 150, or a missing package (NameNotFoundException,
                    // logged), leads to the install prompt.
                    boolean flg = false;
                    PackageManager packageManager = AppContextHolder.context.getPackageManager();
                    PackageInfo packageInfo;

                    try {
                        packageInfo = packageManager.getPackageInfo("jp.co.fenrovex.bsd.ad.pixmaprint",
                                PackageManager.GET_META_DATA);

                        if (packageInfo != null) {
                            if (packageInfo.versionCode >= 200) {
                                flg = true;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        CNMLACmnLog.out(e);
                    }

                    if (flg) {
                        showDeviceDialog(
                            "SELECT_DEVICE_IJ_APPLICATION_START_CONFIRM",
                            R.string.ms_OpenIJApp,
                            (CNMLDevice) tag);
                    } else {
                        showDeviceDialog(
                            "SELECT_DEVICE_IJ_APPLICATION_INSTALL",
                            R.string.ms_IJAppNotInstalled,
                            (CNMLDevice) tag);
                    }
                } else if (mDeviceListAdapter != null) {
                    // Reached for a tag that is a BleDevice and also a CNMLDevice: the user is
                    // asked to register it. The clicked flag stays set until
                    // RegisterDialogListener or AlertListener clears it.
                    if (tag instanceof CNMLDevice) {
                        // 機器登録確認ダイアログ表示する
                        mSelectedDevice = (CNMLDevice) tag;

                        setClickedFlg(true);

                        // The additionalUpdating trace started here is stopped by the cancel path
                        // of RegisterDialogListener or by AlertListener.
                        Analytics.startTrace(
                                "additionalUpdating");
                        String model = null;
                        if (mSelectedDevice != null) {
                            model = mSelectedDevice.getDeviceName();
                        }
                        String title = getString(R.string.gl_Add);
                        String strLabelEn = getString(R.string.gl_Cancel);

                        // ダイアログを表示
                        FragmentManager manager =
                                ScreenRouter.instance.getFragmentManager();
                        // Without a fragment manager the dialog cannot be added, so the method
                        // returns.
                        if (manager == null) {
                            return;
                        }

                        // The tag check keeps a second register dialog from being added while one
                        // is present. commitAllowingStateLoss lets the commit go through even
                        // after the activity's state has been saved.
                        if (manager.findFragmentByTag("SELECT_DEVICE_DTC004_TAG") == null) {
                            // ダイアログ生成
                            CNDECustomDialog dialogFragment =
                                    CNDECustomDialog.newInstance(
                                    new RegisterDialogListener(),
                                    model, null,
                                    title, strLabelEn,
                                    R.layout.dtc004_regist_dialog, true);
                            FragmentTransaction transaction =
                                    manager.beginTransaction();
                            transaction.add(dialogFragment,
                                    "SELECT_DEVICE_DTC004_TAG");
                            transaction.commitAllowingStateLoss();
                        }
                    }
                }
            } else if (v.getId() == R.id.printer05_frame_showhelp) {
                // アプリ情報表示メニューを出す
                ViewUtil.openUrl(getActivity(), R.string.Common_AppHelpSiteUrl);
            } else if (v.getId() == R.id.printer05_frame_wirelesssetting) {
                // 無線設定アシスタント
                String ssid = WifiUtil.getSsid();

                // Wifiに接続していない状態の場合
                if (CNMLJCmnUtil.isEmpty(ssid)) {
                    // With no SSID there is no network to set up, so only an alert is shown.
                    showAlertDialog("SELECT_DEVICE_DTC037_TAG",
                            R.string.ms_NoConnectWifi,
                            R.string.gl_Ok, 0);
                    return;
                }

                // Wi-Fi Directで接続している場合.
                final String direct =
                        "DIRECT-[a-zA-Z0-9][a-zA-Z0-9]_Canon10";
                // String.matches needs the whole SSID to fit: "DIRECT-", exactly two letters or
                // digits, an underscore, then the fixed suffix. So two characters such as "a1"
                // before the underscore match, while one character, or extra trailing text, does
                // not.
                if (ssid.matches(direct)) {
                    showAlertDialog("SELECT_DEVICE_DTC038_TAG",
                            R.string.ms_DirectConnectingOnAutoSearch,
                            R.string.gl_Ok, 0);
                    return;
                }

                // Android 8.1以上の場合
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.O_MR1) {
                    // パーミッションチェック
                    boolean allowFlg1 = isAllowedPermission(
                            "android.permission.ACCESS_COARSE_LOCATION");
                    boolean allowFlg2 = isAllowedPermission(
                            "android.permission.ACCESS_FINE_LOCATION");
                    // Both coarse and fine location must be granted. If either is missing, both
                    // are requested with code 1, the code that allowedPermission handles.
                    if (allowFlg1 && allowFlg2) {
                        allowedPermission(1);
                    } else {
                        // パーミッションをリクエスト
                        requestPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                                "android.permission.ACCESS_FINE_LOCATION"}, 1);
                    }
                } else {
                    // 無線LAN設定ガイドを表示
                    AnalyticsLogger.countEvent(128);
                    // Below Android 8.1 no runtime check is made here, and the guide opens with
                    // the same steps as allowedPermission(1).
                    AnalyticsLogger.save();
                    CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                    String modelName = defaultDevice != null && defaultDevice.getModelName() != null
                            ? defaultDevice.getModelName() : "";
                    Analytics.getInstance().sendEvent("ShowPrinterSetupGuide", modelName, 1L);
                    switchFragment(ScreenRouter.ScreenType.DTC035_WIRELESS_LAN_SETTING_GUIDE);
                }
            }
        }
    }
    @Override
    public void onClickView(View v) {

        // Logs the view and passes it to onClick, so both entry points share the same guard and
        // routing.
        CNMLACmnLog.outObjectMethod(2, this, "onClickView", v.toString());
        onClick(v);
    }
    /**
     * プリンタ探索を開始する.
     */
    public final void startFinder() {
        // Clearing mDetailDrucker means that once this screen resumes, onPause and cancelTimer may
        // stop the search again.
        mDetailDrucker = false;

        String ssid = WifiUtil.getSsid();
        // Without Wi-Fi there is nothing to search. The list is emptied and the finder is not
        // started. searchFinished is reset only when a progress bar exists.
        if (CNMLJCmnUtil.isEmpty(ssid)) {
            if (mSearchProgressbar != null) {
                DeviceHolder.searchFinished = false;
                mSearchProgressbar.setVisibility(ProgressBar.INVISIBLE);
            }
            clearDrucker();
            return;
        }

        // The receiver is reattached even when auto search is off, so a search left running from
        // before the details screen keeps reaching foundDevicesNotify.
        CNMLDeviceWifiFinder.getInstance().setReceiver(this);

        // Everything below runs only with auto search enabled; the return-from-details path
        // disables it so the restored list is kept.
        if (mAutoSearchEnable) {
            if (mDeviceListAdapter != null) {
                // Redraws at most once per 500 ms. With the last redraw at 1000 ms and now at 1600
                // ms, it redraws at once. At 1300 ms, or while mCalling is set, it only sets
                // mDelayed.
                synchronized(CNDEAutoSearchFragment.this) {
                    // 再描画が必須かの確認
                    if ((!mCalling)
                            && (System.currentTimeMillis() - mLastCalled > 500L)) {
                        // 即時再描画
                        mCalling = true;
                        mDeviceListAdapter.notifyDataSetChanged();
                        mLastCalled = System.currentTimeMillis();
                        mCalling = false;
                    } else {
                        // 処理実行中フラグがONの場合はあとで再描画処理を実行
                        // するようにする
                        mDelayed = true;
                    }
                }
            }

            // プロッグレスに対しての表示・非表示をするための制御
            DeviceHolder.searchFinished = false/* 探索中にする. */;

            CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
            finder.setReceiver(this);
            // The find interface mode is set before startFindDevice is called.
            NetworkRouter.INSTANCE.setFindInterfaceMode();

            // 探索開始
            int visibility = finder.startFindDevice(
                    null/* すべての宛先を探す. */) == 0
                    ? View.VISIBLE : View.INVISIBLE;
            // A start result of 0 shows the bar and any other value hides it. Either way, the bar
            // is hidden again further down and handed to DeviceHolder.startProgress.
            if (mSearchProgressbar != null) {
                mSearchProgressbar.setVisibility(visibility);
            }

            // The list is cleared after the finder starts. Because sFoundCount is reset with it,
            // the next finder report is read from its first entry.
            clearDrucker();

            if (!(getClickedFlg())) {
                // ステータス画面からの遷移以外であればチェックしたプリンタは解除.
                DeviceHolder.selectedDevice = null;
            }

            // A new static timer replaces any earlier one; the Wi-Fi change handlers call
            // cancelTimer before this. The stop task runs once after 18000 ms. Its work is posted
            // to the main thread because Timer runs tasks on its own thread, while the work
            // touches views.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CNMLACmnLog.outObjectMethod(2, this, "run", "18sec timer");
                            // Setting searchFinished to true marks the search as finished. onPause
                            // and cancelTimer check this flag to decide whether they may stop the
                            // search while the details screen is open.
                            DeviceHolder.searchFinished = true;

                            // 探索キャンセルとプログレスバーに対しての表示・非表示をする.
                            DeviceHolder.stopProgress();
                            stopFinder();

                            // With no printers found, the list is hidden and the no-result message
                            // and help are shown; with any printer found, the list stays as it is.
                            if (CNMLJCmnUtil.isEmpty(mDeviceList)) {
                                // プリンタが見つかっていない場合.
                                if (mDeviceListView != null) {
                                    mDeviceListView.setVisibility(View.GONE);
                                }
                                if ((mListMessageFrame != null)
                                    && (mFrameHelp != null)) {
                                    // 検索結果なしのメッセージと
                                    // ヘルプ用メッセージを表示する.
                                    mListMessageFrame.setVisibility(View.VISIBLE);
                                    mFrameHelp.setVisibility(
                                        View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }, 18000L);

            // 250ms周期のタイマー開始
            mAddrPoTimer = new Timer();
            // DeviceListTimerTask runs on the timer's own thread every 250 ms, starting at once,
            // until cancelTimer or onPause cancels the timer.
            mAddrPoTimer.schedule(
                    new DeviceListTimerTask(this), 0L, 250L);

            // The list is made visible again in case an earlier empty search hid it.
            if (mDeviceListView != null) {
                mDeviceListView.setVisibility(View.VISIBLE);
                mDeviceListView.invalidateViews();
            }
            // The bar is hidden and handed to DeviceHolder.startProgress; the stop paths undo this
            // through DeviceHolder.stopProgress.
            if (mSearchProgressbar != null) {
                mSearchProgressbar.setVisibility(
                    ProgressBar.INVISIBLE);
                DeviceHolder.startProgress(mSearchProgressbar);
            }
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackKey() {
        // Returns true while the click guard is set, so a repeated back press is consumed without
        // switching screens twice.
        if (getClickedFlg()) {
            // チャタリング防止
            return true;
        }
        // All searching and observation stop before leaving, and the guard is set so no tap acts
        // during the switch.
        stopAllFinders();
        setClickedFlg(true);
        // Coming from the address-selection flow returns to AppContextHolder.returnScreenType;
        // every other case goes to the device selection screen.
        if (AppContextHolder.beforeScreenType == ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS) {
            // 印刷 > 提供 > 印刷するアドレス選択で遷移して来た場合
            return switchFragment(AppContextHolder.returnScreenType);
        } else {
            return switchFragment(ScreenRouter.ScreenType.DTC001_SELECT_DEVICE);
        }
    }

    @Override
    public boolean beforeSwitchFragment() {
        // Stops observation of the last device passed to executeObserveDevice, then runs
        // cancelTimer. A search left running for the details screen survives this, because
        // cancelTimer returns early in that case.
        super.beforeSwitchFragment();
        if (mSelectedDevice != null) {
            mSelectedDevice.setObserveReceiver(null);
            mSelectedDevice.stopObserveDeviceStatus();
            mSelectedDevice = null;
        }
        cancelTimer();   // 探索中に別画面のFragmentへ遷移する場合を考慮.
        return true;
    }
    @Override
    public void onWifiStateChanged(boolean flg) {
        // 接続先SSIDを更新
        updateWifiMessage();
        // The SSID text is always refreshed, but the search restarts only while the screen is in
        // the foreground. cancelTimer runs first to stop the old timers and finder before
        // startFinder creates new ones.
        if (mForeground) {
            cancelTimer();
            startFinder();
        }
        super.onWifiStateChanged(flg);
    }
    @Override
    public void onWifiDirectStateChanged(boolean flg) {
        // 接続先SSIDを更新
        updateWifiMessage();
        // Handles a Wi-Fi Direct change the same way onWifiStateChanged handles a Wi-Fi change.
        if (mForeground) {
            cancelTimer();
            startFinder();
        }
        super.onWifiDirectStateChanged(flg);
    }
    /**
     * タイマーキャンセルと探索の一時停止を行う.
     */
    public final void cancelTimer() {
        // Does nothing until onActivityCreated has bound the adapter, message frame and help
        // frame; all three must be present.
        if (mDeviceListAdapter == null) {
            return;
        }

        if (mListMessageFrame == null) {
            return;
        }

        if (mFrameHelp == null) {
            return;
        }

        // Auto search is re-enabled so the next startFinder searches again, even when this call
        // returns early below.
        mAutoSearchEnable = true;

        // 詳細画面へ遷移して探索中の場合は停止しない
        if (mDetailDrucker && !DeviceHolder.searchFinished) {
            return;
        }

        // For example, a tap on a row's settings frame 5 s into a search leaves searchFinished
        // false, so the timers and finder keep running. Once the 18-second task sets
        // searchFinished, the same call reaches this point and stops everything.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mAddrPoTimer != null) {
            mAddrPoTimer.cancel();
            mAddrPoTimer = null;
        }

        DeviceHolder.stopProgress();
        stopFinder();
    }
    /**
     * 検出プリンタリストをクリアする.
     */
    public final void clearDrucker() {
        // Counters, list and observedDevices are reset together under the list lock, so
        // foundDevicesNotify never sees a cleared list alongside an old sFoundCount.
        synchronized (mDeviceList) {
            mTaviertenDrucker = 0;
            sFoundCount = 0;
            mDeviceList.clear();
            DeviceHolder.observedDevices = mDeviceList;
        }

        // The adapter's devices are set to null rather than an empty list, and the adapter must
        // already exist when this runs.
        mDeviceListAdapter.devices = null;
        mDeviceListAdapter.notifyDataSetChanged();

        if (mListMessageFrame != null) {
            // 検索結果なしメッセージ
            mListMessageFrame.setVisibility(View.GONE);
        }
        if (mFrameHelp != null) {
            // ヘルプ展開部
            mFrameHelp.setVisibility(View.GONE);
        }
    }

    /**
     * 探索を停止する.
     */
    public final void stopFinder() {
        // Stops only the Wi-Fi finder, unlike stopAllFinders, and leaves device tracking and
        // status observation running; the receiver is removed first.
        CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
        finder.setReceiver(null);
        /* 探索停止. */
        finder.stopFindDevice();

        // 検出したプリンタ台数を記録
        int deviceCnt = mDeviceList.size();
        // The found count is recorded every time this runs, for example by the 18-second task and
        // again by a later cancelTimer.
        AnalyticsTracker logger = AnalyticsLogger.counter;
        if (logger != null) {
            logger.put(
                    "PSelectMaxPrinters", deviceCnt);
        }
        AnalyticsLogger.save();

        if (mSearchProgressbar != null) {
            mSearchProgressbar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    /**
     * 接続中のSSIDを表示する.
     */
    public final void updateWifiMessage() {
        // Needs the SSID view. When no SSID is returned, the not-connected text is shown instead,
        // and the view is made visible either way.
        if (mSSIDTextView == null) {
            return;
        }

        String ssid = WifiUtil.getSsid();
        // SSID(Wi-Fi)未接続時の文字列
        String noConnectWifi = getActivity().getString(R.string.gl_WifiNoConnect);
        ViewUtil.setText(mSSIDTextView, CNMLJCmnUtil.isEmpty(ssid) ? noConnectWifi : ssid);
        ViewUtil.show(mSSIDTextView);
    }

    @Override
    public void findDeviceFinishNotify(@NonNull CNMLDeviceFinderInterface deviceFinder, int maxTime) {
    }

    @Override
    public void foundDevicesNotify(@NonNull CNMLDeviceFinderInterface deviceFinder, int status) {
        // The finder returns every device found so far, not just new ones; a copy is taken so the
        // loop reads a fixed list.
        List<CNMLDevice> addlist = new ArrayList<CNMLDevice>(deviceFinder.getFoundDevices());
        int size = addlist.size();

        // sFoundCount is the index of the first device not yet added. With sFoundCount 2 and a
        // report of 5 devices, entries 2, 3 and 4 are appended and sFoundCount ends at 5. A later
        // report of 5 or fewer adds nothing. The loop returns, releasing the lock, as soon as the
        // count reaches the report size.
        synchronized (mDeviceList) {
            while (true) {
                if (sFoundCount >= size) {
                    return;
                }

                // Each new entry is cast to BleDevice. A non-null entry gets its service set and,
                // when the find mode is Wi-Fi Direct, the Wi-Fi Direct flag, before it is added.
                BleDeviceStatus blueDevice = (BleDevice) addlist.get(sFoundCount);

                if (blueDevice != null) {
                    BleDeviceUtil.setService(blueDevice);
                    if (CNMLWifiFindInterfaceModeType.WIFI_DIRECT.equals(CNMLPrintLibrary.getWifiFindInterfaceMode())) {
                        blueDevice.setWifiDirect(true);
                    }
                }

                mDeviceList.add(addlist.get(sFoundCount));
                sFoundCount++;
            }
        }
    }

    @Override
    public void foundDevicesV6Notify(@NonNull CNMLDeviceWifiFinder deviceFinder, int status) {
    }

    /** 警告ダイアログのリスナークラス. */
    public class AlertListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        /**
         * Dismissing the ALERT002 alert returns to the screen that opened this one. Every alert
         * dismissal clears the click guard and stops the additionalUpdating trace.
         */
        @Override
        public void onDialogDismissed(String tag, int which) {
            if (tag.equals("SELECT_DEVICE_ALERT002_TAG")) {
                // 戻る
                switchFragment(AppContextHolder.beforeScreenType);
            }

            setClickedFlg(false);

            Analytics.stopTrace(
                    "additionalUpdating");
        }
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) { }
    }

    /** プログレスダイアログのリスナークラス. */
    public class ProgressDialogListener
            extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener {
        /**
         * Registration begins only after the progress dialog is shown, so the dialog is up before
         * the update starts.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // 補完登録
            executeAdditionalUpdateDevice();
        }
        @Override
        public void onDialogDismissed(String tag, int which) {
            /* 処理なし. */
        }
        @Override
        public void onDialogCancelled(String tag) {
            /* 処理なし. */
        }
    }

    /** 登録ダイアログのリスナークラス. */
    public class RegisterDialogListener
            extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // Fills the register dialog with the selected device's model name, address and MAC
            // address; the text views come from the dtc004 layout passed to the dialog in onClick.
            if (tag.equals("SELECT_DEVICE_DTC004_TAG")) {
                if (mSelectedDevice != null) {
                    // 対象のデバイス情報を表示する
                    String model_sel = mSelectedDevice.getModelName();
                    String fqdn_sel = mSelectedDevice.getAddress();
                    String mac_sel = mSelectedDevice.getMacAddress();

                    TextView model =
                            (TextView) dialog.findViewById(
                                    R.id.dtc004_text_modelname);
                    TextView fqdn =
                            (TextView) dialog.findViewById(R.id.dtc004_text_fqdn);
                    TextView mac =
                            (TextView) dialog.findViewById(R.id.dtc004_text_mac);
                    model.setText(model_sel);
                    fqdn.setText(fqdn_sel);
                    mac.setText(mac_sel);
                }
            }
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // Button 1 confirms registration: analytics events are counted, all searching stops,
            // and StoreDrucker is posted. Any other button on this dialog clears the click guard
            // and ends the trace. Dismissals of other tags only clear the guard.
            if (tag.equals("SELECT_DEVICE_DTC004_TAG")) {
                if (which == 1) {
                    if (mSelectedDevice != null) {
                        // The device is cast to BleDevice to read whether it has a service, which
                        // picks event code 131 over 87. Code 142 is counted first, in addition,
                        // when QR searching is on.
                        BleDevice blueDevice = (BleDevice) mSelectedDevice;
                        boolean isService = blueDevice.hasService();

                        String tag1 = "CNDEUIUtil";
                        String qrFlg = "getQRStandardFormatFlg";
                        CNMLACmnLog.outStaticMethod(3, tag1, qrFlg,
                                "[GET] QR Standard Flag: " + ViewUtil.isQrSearching());

                        if (ViewUtil.isQrSearching()) {
                            AnalyticsLogger.countDeviceEvent(
                                142,
                                mSelectedDevice);
                        }

                        if (isService) {
                            AnalyticsLogger.countDeviceEvent(
                                131,
                                mSelectedDevice);
                        } else {
                            AnalyticsLogger.countDeviceEvent(
                                87,
                                mSelectedDevice);
                        }

                        AnalyticsLogger.save();
                    }

                    // プリンタ探索を停止
                    stopAllFinders();

                    DeviceHolder.stopProgress();
                    // StoreDrucker is posted to the main handler rather than run here, so it runs
                    // after this dismiss callback returns; the click guard stays set on this path.
                    mHandler.post(new StoreDrucker(
                            CNDEAutoSearchFragment.this));
                } else {
                    setClickedFlg(false);
                    Analytics.stopTrace(
                            "additionalUpdating");
                }
            } else {
                setClickedFlg(false);
            }
        }
    }

    /** IJAppダイアログリスナークラス. */
    public class IjAppDialogListener
        extends BaseDialogListener
        implements CNDEAlertDialog.DialogListener {
        /** CNMLDevice. */
        public CNMLDevice device;

        /**
         * コンストラクタ.
         * @param drucker CNMLDevice
         */
        public IjAppDialogListener(CNMLDevice drucker) {
            // Keeps the device the dialog refers to, so the analytics event on dismissal is
            // counted against it.
            device = drucker;
        }
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) { }
        @Override
        public void onDialogDismissed(String tag, int which) {
            // Button 1 on the install prompt opens the app's store page; button 1 on the launch
            // confirmation starts the app's entry activity. The click guard is cleared at the end
            // in every case.
            if (tag.equals("SELECT_DEVICE_IJ_APPLICATION_INSTALL")) {
                if (which == 1) {
                    // 機種別PrintingAppインストール
                    AnalyticsLogger.countDeviceEvent(
                        114,
                        device);
                    AnalyticsLogger.save();
                    CNMLACmnLog.outObjectMethod(3, new IJAppLauncher(), "showGooglePlay");
                    Context context = AppContextHolder.context;
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=jp.co.fenrovex.bsd.ad.pixmaprint"));
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than an activity. A missing store app is caught and logged.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        CNMLACmnLog.out(e);
                    }
                }
            } else if (tag.equals("SELECT_DEVICE_IJ_APPLICATION_START_CONFIRM") && which == 1) {
                // 機種別PrintingApp起動
                AnalyticsLogger.countDeviceEvent(
                    113,
                    device);
                AnalyticsLogger.save();
                CNMLACmnLog.outObjectMethod(3, new IJAppLauncher(), "startIJApplication");
                Context context = AppContextHolder.context;
                CNMLACmnLog.outObjectMethod(3, new AppIntentHelper(6), "createIJApplicationIntent");
                Context sourceContext = AppContextHolder.context;
                Intent intent = new Intent();
                // The explicit component and extras are set only when a source context exists,
                // since its package name is sent as SourcePackage.
                if (sourceContext != null) {
                    intent.setClassName("jp.co.fenrovex.bsd.ad.pixmaprint", "jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("version", 100);
                    intent.putExtra("Command", "app_guide");
                    intent.putExtra("SourcePackage", sourceContext.getPackageName());
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CNMLACmnLog.out(e);
                }
            }
            mClickedFlg = false;
        }
    }

    /**
     * プログレスダイアログの表示制御をとおした補完登録の追加.
     */
    private void executeAdditionalUpdateDevice() {
        // Runs from ProgressDialogListener once the progress dialog shows. It stops all searching,
        // then starts an update of mSelectedDevice for the scan and print functions. A start
        // result of 0 leaves the outcome to AdditionalUpdateListener; any other value is handled
        // at once below.
        final String tag = "executeAdditionalUpdateDevice";
        CNMLACmnLog.outObjectMethod(3, this, tag);

        stopAllFinders();

        AdditionalUpdateListener listener = new AdditionalUpdateListener(this);

        ArrayList<FunctionType> scanPrint = new ArrayList<FunctionType>(2);
        scanPrint.add(FunctionType.SCAN);
        scanPrint.add(FunctionType.PRINT);

        AdditionalUpdater updater = new AdditionalUpdater(mSelectedDevice, scanPrint);
        updater.listener = listener;

        getActivity();

        // 補完登録開始
        int ret = updater.start();
        // On a failed start, the device is stored in AppContextHolder.additionalDevice, and
        // InvalidateAdapter is posted to the main thread with the error code.
        if (ret != 0) {
            // 補完登録実行失敗
            // プリンタ探索を停止
            stopAllFinders();

            AppContextHolder.additionalDevice = mSelectedDevice;
            mHandler.post(new InvalidateAdapter(this, ret));
        }
    }

    /**
     * 警告ダイアログを表示する.
     *
     * @param tag ダイアログタグ.
     * @param message メッセージ.
     * @param positive 肯定ボタンの文字列.
     * @param negative 否定ボタンの文字列.
     */
    public final void showAlertDialog(String tag, int message, int positive, int negative) {
        // Shows an alert with AlertListener only when a fragment manager exists and no fragment
        // with the same tag is present, so repeated taps do not stack copies of one alert.
        FragmentManager manager =
                ScreenRouter.instance.getFragmentManager();
        if (manager != null && manager.findFragmentByTag(tag) == null) {
            DialogShower.show(manager,
                    CNDEAlertDialog.newInstanceById(new AlertListener(), message, positive, negative, true),
                    tag);
        }
    }

    /**
     * 機種別アプリの確認ダイアログを表示する.
     *
     * @param tag ダイアログタグ.
     * @param message メッセージ.
     * @param device 対象のプリンタ.
     */
    public final void showDeviceDialog(String tag, int message, CNMLDevice device) {
        // Uses the same duplicate check as showAlertDialog, but with OK and Cancel buttons and an
        // IjAppDialogListener bound to the device, so the dismiss handler knows which printer the
        // choice is for.
        FragmentManager manager =
                ScreenRouter.instance.getFragmentManager();
        if (manager == null) {
            return;
        }

        if (manager.findFragmentByTag(tag) == null) {
            // ダイアログ生成
            CNDEAlertDialog dialogFragment =
                    CNDEAlertDialog.newInstanceById(
                            new IjAppDialogListener(device),
                            message,
                            R.string.gl_Ok,
                            R.string.gl_Cancel,
                            true);

            // ダイアログ表示
            DialogShower.show(manager, dialogFragment, tag);
        }
    }

}
