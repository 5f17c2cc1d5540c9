/*
 * Runs the manual device search screen: the user types an IP address or DNS name into a dialog,
 * the Wi-Fi finder searches for it, and the found devices are listed so that one can be opened for
 * details or registered. Dialog listener callbacks drive the flow. When the address dialog closes
 * with button code 1, the input is validated, the finder and a 14-second timer are started, and
 * SearchResultTask is posted on the main-thread handler, which also receives the finder's result
 * callbacks. A shared clicked flag blocks further taps while a dialog or screen change is pending,
 * and it is cleared when that dialog closes or a search ends. Search state lives in DeviceHolder
 * and the finder singleton, so it outlives this fragment and is restored when the screen is shown
 * again.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import j8.AppContextHolder;
import app.network.NetworkRouter;

import g7.DeviceListAdapter;

import devicesearch.AdditionalUpdateCallback;
import c8.DeviceHolder;
import devicesearch.DeviceObserveReceiver;
import devicesearch.ErrorDisplayTask;
import devicesearch.SearchTextWatcher;
import devicesearch.SearchTimeoutTask;

import bledevice.BleDevice;

import n7.DialogShower;

import function.FunctionType;

import dialoglistener.BaseDialogListener;

import analytics.AnalyticsLogger;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

import wifisetup.WifiUtil;

import analytics.Analytics;

import m4.AdditionalUpdater;

import util.ViewUtil;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFinderInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Acts as its own click listener and as the Wi-Fi finder's receiver, so finder callbacks reach
 * this instance once the address dialog registers it with setReceiver.
 */
public class CNDEManualSearchFragment
                extends CNDEBaseRenderingErrorHandlingFragment
                implements View.OnClickListener, CNMLDeviceWifiFinder.ReceiverInterface {

    public static final int DEFAULT_CODE = 0;


    //-------------------------------------------------------------------------
    // プログレスバー
    public ProgressBar mSearchProgress = null;

    /** 選択機器 */
    public CNMLDevice mSelectObj = null;

    /** 戻るボタン */
    public ImageView dtc003ImgTitle;

    /**　入力各ラジオボタン */
    public ImageView dtc003ImgResearch;
    public ImageView printer06ImgShowhelp;
    public ImageView printer06ImgIpregist;

    /** Wi-Fi接続状態表示を更新するラベル. */
    public TextView dtc003TextSsid;

    /**　ラベル */
    public TextView dtc003TextResearch;
    public TextView printer06TextShowhelp;
    public TextView printer06TextIpregist;
    /**
     * dtc003TextInputAddress also holds the last address typed. SearchResultTask writes it after a
     * search that finds nothing, and the address dialog and the IP register button read it back.
     */
    public TextView dtc003TextInputAddress;
    public TextView dtc003TextSearchMessage;

    //-------------------------------------------------------------------------
    // 機器一覧リスト
    public ListView  mDeviceListView;
    /**
     * Its devices list is replaced as a whole with the finder's found devices, both when the
     * screen is restored and in SearchResultTask, followed by notifyDataSetChanged.
     */
    public DeviceListAdapter  mDeviceAdapter;

    //-------------------------------------------------------------------------
    // 現在表示されているダイアログのインスタンスを保持するためのフィールド
    public AlertDialog mCurrentDialog = null;
    /**
     * Set each time the address dialog is shown. SearchResultTask reads it to copy the typed
     * address onto the screen when no device is found.
     */
    public EditText mSearchEdit;

    /** 進捗ダイアログ */
    public CNDEProgressDialog mProgressDialog = null;

    //-------------------------------------------------------------------------
    // ハンドラー他

    @NonNull
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created for each search when the address dialog closes. SearchResultTask cancels it when a
     * result arrives, and onBackKey cancels it and drops it.
     */
    public Timer mSearchTimer;

    public CNDEManualSearchFragment() {
        super();
    }

    /**
     * アラートダイアログ表示処理.
     */
    public static void showAlertDialog(CNDEManualSearchFragment fragment,
                                       String tag,
                                       int titleId,
                                       int messageId,
                                       int positiveId) {
        // A dialog is shown only when a fragment manager is available and no fragment with the
        // same tag exists, so repeated calls do not stack identical alerts. The listener is an
        // inner AlertDialogListener bound to the given fragment.
        FragmentManager manager = ScreenRouter.AppStateHolder.getFragmentManager();
        if (manager != null && manager.findFragmentByTag(tag) == null) {
            DialogShower.show(manager,
                    CNDEAlertDialog.newInstanceById(fragment.new AlertDialogListener(),
                            titleId, messageId, positiveId, true),
                    tag);
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.DTC015_MANUAL_SEARCH;
    }

    @Override
    public void onClickView(View view) {

        CNMLACmnLog.outObjectMethod(2,
                this,
                "onClickView",
                view.toString());
        // onClick処理呼び出し
        this.onClick(view);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // 画面のレイアウトをセットします。
        View view;
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.dtc015_manualsearch, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // レイアウトファイル解析
        LinearLayout titleLayout = getActivity().findViewById(R.id.dtc003_linear_title);
        // Views are looked up through the activity, so this relies on the layout from onCreateView
        // already being attached to it.
        dtc003ImgTitle = getActivity().findViewById(R.id.dtc003_img_title);
        ViewGroup dtc003_vg_ssid = getActivity().findViewById(R.id.dtc003_vg_ssid);
        dtc003TextSsid = getActivity().findViewById(R.id.dtc003_text_ssid);
        mSearchProgress = getActivity().findViewById(R.id.dtc003_progress_search);

        mDeviceListView = (ListView) getActivity().findViewById(R.id.dtc003_listView);
        dtc003TextInputAddress = getActivity().findViewById(R.id.dtc003_text_input_address);
        dtc003TextSearchMessage = getActivity().findViewById(R.id.dtc003_text_search_message);
        printer06ImgShowhelp = getActivity().findViewById(R.id.printer06_img_showhelp);
        printer06TextShowhelp = getActivity().findViewById(R.id.printer06_text_showhelp);
        dtc003ImgResearch = getActivity().findViewById(R.id.dtc003_img_research);
        dtc003TextResearch = getActivity().findViewById(R.id.dtc003_text_research);
        printer06ImgIpregist = getActivity().findViewById(R.id.printer06_img_ipregist);
        printer06TextIpregist = getActivity().findViewById(R.id.printer06_text_ipregist);

        // イメージメンテ
        if (dtc003ImgTitle != null) {
            ViewUtil.setImageResource(dtc003ImgTitle,
                            R.drawable.ic_common_navibtn_back);
        }
        if (dtc003TextSsid != null) {
            ViewUtil.setCompoundDrawables(dtc003TextSsid,
                            R.drawable.d_dtc_common_wifi,
                            0,
                            0,
            0);
        }
        if (printer06ImgShowhelp != null) {
            ViewUtil.setBackgroundResource(printer06ImgShowhelp,
                    R.drawable.d_common_list);
        }
        if (dtc003ImgResearch != null) {
            ViewUtil.setBackgroundResource(dtc003ImgResearch,
                    R.drawable.d_common_list);
        }
        if (printer06ImgIpregist != null) {
            ViewUtil.setBackgroundResource(printer06ImgIpregist,
                    R.drawable.d_common_list);
        }

        // クリックイベント設定
        if (titleLayout != null) {
            titleLayout.setOnClickListener(this);
        }
        if (dtc003_vg_ssid != null) {
            dtc003_vg_ssid.setOnClickListener(this);
        }
        if (printer06ImgShowhelp != null) {
            printer06ImgShowhelp.setOnClickListener(this);
        }
        if (dtc003ImgResearch != null) {
            dtc003ImgResearch.setOnClickListener(this);
        }
        if (printer06ImgIpregist != null) {
            printer06ImgIpregist.setOnClickListener(this);
        }

        // 各種の変数を設定します
        mDeviceListView.setDivider(null);

        // リストアダプター設定
        mDeviceAdapter = new DeviceListAdapter(AppContextHolder.appContext, this);
        mDeviceListView.setAdapter(mDeviceAdapter);

        // Starts with the not-connected text; onWifiStateChanged replaces it with the SSID once a
        // connected state is reported.
        updateWifiNotConnected();

        // 非表示に設定
        dtc003TextInputAddress.setVisibility(View.GONE);
        // Help, IP-register and message views stay hidden until SearchResultTask reports a search
        // that found nothing. The progress bar is INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        dtc003TextSearchMessage.setVisibility(View.GONE);
        printer06ImgShowhelp.setVisibility(View.GONE);
        printer06TextShowhelp.setVisibility(View.GONE);
        printer06ImgIpregist.setVisibility(View.GONE);
        printer06TextIpregist.setVisibility(View.GONE);
        mSearchProgress.setVisibility(View.INVISIBLE);

        // リスナーが登録されている場合
        if (mActivityListener != null) {

            // Coming straight from the device selection screen opens the address dialog at once.
            // Any other previous screen, such as the details screen this one opens, restores the
            // last search results instead.
            ScreenType enter = ScreenRouter.AppStateHolder.previousScreen;
            if (enter == ScreenType.DTC001_SELECT_DEVICE) {
                // 直接帰ってくる場合

                // ダイアログを表示
                mDeviceListView.setVisibility(View.GONE);

                // Same address dialog as the research button. The list stays hidden until a
                // successful search makes it visible.
                showCustomDialog(
                        "SELECT_DEVICE_DTC006_TAG",
                        getString(R.string.gl_IPAddressOrDNSName),
                        null,
                        getString(R.string.gl_Ok),
                        getString(R.string.gl_Cancel),
                        R.layout.dtc006_search_dialog);

            }
            else {
                // 戻る場合、検索した数値を表示します

                if (mSearchProgress != null) {
                    // Hands this view's progress bar to DeviceHolder, so it no longer refers to a
                    // bar from an earlier instance of the screen.
                    DeviceHolder.progressBar = mSearchProgress;
                }

                // 検索結果表示
                List<CNMLDevice> devlst = CNMLDeviceWifiFinder.getInstance().getFoundDevices();
                // Results are taken from the finder singleton, so they survive the fragment being
                // recreated.
                mDeviceAdapter.devices = devlst;
                mDeviceAdapter.notifyDataSetChanged();

                // 検索完了済みの場合
                if (DeviceHolder.searchFinished
                        && !CNMLJCmnUtil.isEmpty(WifiUtil.getSsid())) {
                    // Observerの再登録
                    for (int i = 0; i < devlst.size(); ++i) {
                        CNMLDevice obs_dev = devlst.get(i);
                        CNMLACmnLog.outObjectMethod(3, this, "executeObserveDevice");
                        DeviceObserveReceiver receiver = new DeviceObserveReceiver(this);
                        // The old receiver is cleared and observation stopped before a new
                        // DeviceObserveReceiver bound to this fragment is set and observation
                        // restarts, so status updates reach this instance only.
                        obs_dev.setObserveReceiver(null);
                        obs_dev.stopObserveDeviceStatus();
                        obs_dev.setObserveReceiver(receiver);
                        obs_dev.startObserveDeviceStatus(0L, false);
                        // After the loop mSelectObj holds the last device of the list, the one
                        // beforeSwitchFragment stops observing.
                        mSelectObj = obs_dev;
                    }
                    // The search is already finished, so the bar is hidden rather than left
                    // spinning.
                    if (mSearchProgress != null) {
                        mSearchProgress.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CNMLACmnLog.outObjectMethod(2,
                this,
                "onDetach");

        ViewUtil.releaseImage(dtc003ImgTitle);
        ViewUtil.releaseImage(printer06ImgShowhelp);
        ViewUtil.releaseImage(dtc003ImgResearch);
        ViewUtil.releaseImage(printer06ImgIpregist);
        ViewUtil.releaseImage(dtc003TextSsid);

        // View fields are nulled after their images are released. SearchResultTask checks these
        // fields for null, so a result posted after destruction changes nothing.
        dtc003ImgTitle = null;
        mSearchProgress = null;
        printer06ImgShowhelp = null;
        dtc003ImgResearch = null;
        printer06ImgIpregist = null;
        dtc003TextSsid = null;
        // Adapter and item listener are detached before the list reference is dropped.
        if (mDeviceListView != null) {
            mDeviceListView.setAdapter(null);
            mDeviceListView.setOnItemClickListener(null);
            mDeviceListView = null;
        }
        mDeviceAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // NULLの場合, 押下済状態の場合処理をしない
        if (v == null || getClickedFlg()) {
            // Taps are ignored while an earlier action is still pending; this is how double taps
            // are absorbed.
            return;
        }

        // タイトル押下
        if (v.getId() == R.id.dtc003_linear_title) {

            // 戻るボタンを押下したとみなす
            onBackKey();
            // Tapping the title bar takes the same path as the back key, including stopping the
            // search.
            return;
        }

        // Device rows carry their CNMLDevice as the view tag, which the details and row branches
        // below rely on.
        Object tag = v.getTag();

        // Wi-Fi接続状態エリア(Wi-Fi接続画面へ遷移)
        if (v.getId() == R.id.dtc003_vg_ssid) {
            // Opening Wi-Fi settings shows no dialog, so the clicked flag is not set.
            ViewUtil.openWifiSettings(getActivity());
        }
        // 再検索ボタン押下
        else if (v.getId() == R.id.dtc003_img_research) {
            // 押下状態へ遷移
            setClickedFlg(true);
            // ダイアログを表示
            showCustomDialog(
                    "SELECT_DEVICE_DTC006_TAG",
                    getString(R.string.gl_IPAddressOrDNSName),
                    null,
                    getString(R.string.gl_Ok),
                    getString(R.string.gl_Cancel),
                    R.layout.dtc006_search_dialog);
        }
        // 詳細ボタン押下
        else if (v.getId() == R.id.dtc_common_row_frame_setting) {
            // The details button only acts on a device tag. Without one, the tap does nothing and
            // the flag stays clear.
            if (tag instanceof CNMLDevice) {
                // 選択機器を保持
                DeviceHolder.selectedDevice = (CNMLDevice) tag;

                // 押下状態へ遷移
                setClickedFlg(true);
                // 次画面へ
                switchFragment(ScreenType.STS001_DEVICE_DETAILS);
            }
        }
        // 機器名押下
        else if (v.getId() == R.id.dtc_common_row_linear) {
            // A row tap with no adapter or no device tag is ignored, leaving the flag unset.
            if (mDeviceAdapter == null || !(tag instanceof CNMLDevice)) {
                return;
            }

            // 選択機器を保持
            mSelectObj = (CNMLDevice) tag;

            // 押下状態へ遷移
            setClickedFlg(true);

            // 機器追加
            Analytics.start("additionalUpdating");

            // 機器登録ダイアログ表示
            String title = null;
            // The additionalUpdating span started just above is ended by the cancel path of the
            // registration dialog or by AlertDialogListener.
            if (mSelectObj != null) {
                title = mSelectObj.getDeviceName();
            }
            // Registration dialog titled with the device name. CustomDialogListener fills in the
            // model, address and MAC when it is shown, and starts registration when it closes with
            // code 1.
            showCustomDialog(
                    "SELECT_DEVICE_DTC009_TAG",
                    title,
                    null,
                    getString(R.string.gl_Add),
                    getString(R.string.gl_Cancel),
                    R.layout.dtc004_regist_dialog);
        }
        // ヘルプ画面へ
        else if (v.getId() == R.id.printer06_img_showhelp) {
            // 入力されたアドレスを取得
            dtc003TextInputAddress.getText().toString();

            // ヘルプ画面へ
            ViewUtil.openUrl(getActivity(), R.string.Common_AppHelpSiteUrl);
        }
        // IPRegistへ
        else if (v.getId() == R.id.printer06_img_ipregist) {
            // 入力されたアドレスを取得
            if (dtc003TextInputAddress != null) {
                // デバイスを生成
                String address;
                // The address is the text SearchResultTask left on screen after a search that
                // found nothing. That is the only case in which this button is made visible.
                address = dtc003TextInputAddress.getText().toString();

                // The device to register is built from a map holding the address and an
                // IsAnyplacePrint value of "1".
                HashMap<String, String> map = new HashMap<>();
                map.put("Address", address);
                map.put("IsAnyplacePrint", String.valueOf(1));
                BleDevice bledevice = new BleDevice(map);

                // IPアドレス登録ダイアログ表示
                CNMLACmnLog.outObjectMethod(3, this, "showIpRegisterDialog");
                IpRegisterDialogListener registerListener = new IpRegisterDialogListener(this, bledevice);
                FragmentManager manager = ScreenRouter.AppStateHolder.getFragmentManager();
                // Same duplicate-tag guard as the other dialogs. The flag is set below whether or
                // not the dialog was added.
                if (manager != null
                        && manager.findFragmentByTag("SELECT_DEVICE_REGIST_IPADDRESS_TAG") == null) {
                    CNDECustomDialog.newInstanceById(
                            registerListener,
                            R.string.gl_RegisterAsManuallyDevice,
                            0,
                            R.string.gl_Register,
                            R.string.gl_Cancel,
                            R.layout.printer07_image_port,
                            true)
                            .addFragmentAllowingStateLoss(manager, "SELECT_DEVICE_REGIST_IPADDRESS_TAG");
                }

                // 押下状態へ遷移
                setClickedFlg(true);
            }
        }
    }

    @Override
    public void onWifiStateChanged(boolean isWiFiEnabled) {
        // Wi-Fi接続表示を更新
        String ssid = WifiUtil.getSsid();
        // The SSID is shown only when Wi-Fi is enabled, the label exists and the SSID is
        // non-empty. For example, enabled with an empty SSID still shows the not-connected text.
        if (isWiFiEnabled && dtc003TextSsid != null && !CNMLJCmnUtil.isEmpty(ssid)) {
            ViewUtil.setText(dtc003TextSsid, ssid);
        } else {
            updateWifiNotConnected();
        }
        super.onWifiStateChanged(isWiFiEnabled);
    }

    /**
     * Any Wi-Fi Direct change resets the label to not-connected, whatever the new state is.
     */
    @Override
    public void onWifiDirectStateChanged(boolean isWiFiDirectEnabled) {
        // Wi-Fi接続表示を更新
        updateWifiNotConnected();
        super.onWifiDirectStateChanged(isWiFiDirectEnabled);
    }

    @Override
    public boolean onBackKey() {
        boolean returnValue = false;

        // While an action is pending, back reports true (handled) without leaving the screen.
        if (getClickedFlg()) {
            return true;
        }

        // The search is stopped before leaving, so finder callbacks no longer reach this fragment.
        stopDeviceSearch();

        // Cancelling the timer keeps the scheduled SearchTimeoutTask from running after the screen
        // is left.
        if (mSearchTimer != null) {
            mSearchTimer.cancel();
        }
        mSearchTimer = null;

        // The flag blocks taps during the transition; switchFragment's result becomes the return
        // value.
        setClickedFlg(true);
        returnValue = switchFragment(ScreenType.DTC001_SELECT_DEVICE);
        return returnValue;
    }

    @Override
    public boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();
        // Only the device held in mSelectObj is stopped here. Observers on the other found devices
        // are handled by stopDeviceSearch.
        if (mSelectObj != null) {
            mSelectObj.setObserveReceiver(null);
            mSelectObj.stopObserveDeviceStatus();
            mSelectObj = null;
        }

        return true;
    }

    public static void stopDeviceSearch() {
        // The tracking receiver is cleared before tracking is cancelled, so nothing is registered
        // while the cancel runs.
        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();

        // 機器Observer解除
        List<CNMLDevice> lstFoundDev = DeviceHolder.foundDevices;
        // Devices come from DeviceHolder.foundDevices rather than the finder; null entries are
        // skipped.
        if (!CNMLJCmnUtil.isEmpty(lstFoundDev)) {
            for (CNMLDevice obs_dev : lstFoundDev) {
                if (obs_dev != null) {
                    obs_dev.setObserveReceiver(null);
                    obs_dev.stopObserveDeviceStatus();
                }
            }
        }

        // The finder's receiver is detached before it is stopped, the same order used in
        // SearchResultTask.
        CNMLDeviceWifiFinder wifiFinder = CNMLDeviceWifiFinder.getInstance();
        wifiFinder.setReceiver(null);
        wifiFinder.stopFindDevice();
    }

    @Override
    public void foundDevicesNotify(@NonNull CNMLDeviceFinderInterface wifiFinderInterface,
                                   int result) {

        // Marks the search finished before posting, so a screen restored later re-registers
        // observers. The result code is passed on unchanged.
        DeviceHolder.searchFinished = true;

        // UIスレッドで結果を表示するためHandlerを使う
        mHandler.post(new SearchResultTask(this, result));
    }

    @Override
    public void foundDevicesV6Notify(@NonNull CNMLDeviceWifiFinder wifiFinderInterface,
                                     int result) {
    }

    @Override
    public void findDeviceFinishNotify(@NonNull CNMLDeviceFinderInterface wifiFinderInterface,
                                       int result) {

        // Same handling as foundDevicesNotify. SearchResultTask treats every code other than -99
        // as the end of the search.
        DeviceHolder.searchFinished = true;

        // UIスレッドで結果を表示するためHandlerを使う
        mHandler.post(new SearchResultTask(this, result));

    }


    /**
     * Wi-Fi未接続時文字列表示更新処理.
     */
    public final void updateWifiNotConnected() {

        if (dtc003TextSsid != null) {
            String str = getActivity().getString(R.string.gl_WifiNoConnect);
            ViewUtil.setText(dtc003TextSsid, str);
        }
    }

    /**
     * Callers in this file pass -99 to put the screen into searching state and -98 for an address
     * rejected before any search starts.
     */
    public final void postSearchResult(final int iResult) {
        // UIスレッドで結果を表示するためHandlerを使う
        mHandler.post(new SearchResultTask(this, iResult));
    }

    //----------------------------------------------
    // カスタムダイアログ表示

    public final void showCustomDialog(
            final String tag,
            final String title,
            final String message,
            final String confirmCaption,
            final String cancelCaption,
            final int layoutId) {

        // 基本ダイアログ表示
        FragmentManager manager = ScreenRouter.AppStateHolder.getFragmentManager();
        // A dialog is added only when a manager exists and no dialog with this tag is already
        // showing.
        if (manager != null
                && manager.findFragmentByTag(tag) == null) {
            // カスタムダイアログ表示
            CustomDialogListener customListener = new CustomDialogListener();
            CNDECustomDialog dialog = CNDECustomDialog.newInstance(
                    customListener,
                    title,
                    null,
                    confirmCaption,
                    cancelCaption,
                    layoutId,
                    true);

            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, instead of throwing.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, tag);
            transaction.commitAllowingStateLoss();
        } else {
            // No dialog was opened, so nothing would clear the flag on dismissal; it is cleared
            // here instead.
            setClickedFlg(false);
        }
    }

    /**
     * 印刷、スキャンの追加更新実行処理.
     */
    private void executeAdditionalUpdateDevice() {
        // Runs once the progress dialog is shown (see ProgressDialogListener) and fetches scan and
        // print information for mSelectObj.
        CNMLACmnLog.outObjectMethod(3, this,
                "executeAdditionalUpdateDevice");

        // Device search and observers are stopped before the update begins.
        stopDeviceSearch();

        final AdditionalUpdateCallback purcallback = new AdditionalUpdateCallback(this);

        ArrayList<FunctionType> lstAdditionalInfo =
                new ArrayList<>(2);
        lstAdditionalInfo.add(FunctionType.SCAN);
        lstAdditionalInfo.add(FunctionType.PRINT);

        AdditionalUpdater purWaitingProcess = new AdditionalUpdater(
                mSelectObj, lstAdditionalInfo);
        // The callback is attached before start, so it is in place when the updater reports back.
        purWaitingProcess.callback = purcallback;
        getActivity();
        // 追加情報の取得
        int result = purWaitingProcess.start();
        // A nonzero start result is treated as failure: the device is stored as
        // AppContextHolder.errorDevice and ErrorDisplayTask is posted with the code. A zero result
        // leaves further handling to the callback.
        if (result != 0) {
            // エラー表示
            stopDeviceSearch();

            AppContextHolder.errorDevice = mSelectObj;
            mHandler.post(new ErrorDisplayTask(this, result));
        }
    }

    /** 処理を持たないカスタムダイアログのイベントリスナークラス. */
    public class IdleDialogListener extends BaseDialogListener
                       implements CNDECustomDialog.DialogListener {

        @Override
        public void onDialogDismissed(String tag, int which) {
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
        }
    }

    /** アラートダイアログのボタン押下イベントリスナークラス. */
    public class AlertDialogListener extends BaseDialogListener
                       implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogDismissed(String tag, int which) {
            // Only the ALERT002 tag switches to AppContextHolder.returnScreen. Every dismissal
            // clears the flag and ends the additionalUpdating span started by a row tap.
            if (tag.equals("SELECT_DEVICE_ALERT002_TAG")) {
                CNDEManualSearchFragment.this.switchFragment(AppContextHolder.returnScreen);
            }
            // 押下済を解除
            setClickedFlg(false);

            // 機器追加解除
            Analytics.end("additionalUpdating");
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
        }
    }

    /** 進捗状況表示ダイアログウインドウのイベントリスナークラス. */
    public class ProgressDialogListener extends BaseDialogListener
                       implements CNDEProgressDialog.ProgressDialogListener {

        /**
         * Starting the update from onDialogShown means the work begins only after the progress
         * dialog is visible.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
            // 印刷、スキャンの追加更新実行
            executeAdditionalUpdateDevice();
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
        }

        @Override
        public void onDialogCancelled(String tag) {
        }
    }

    /** カスタムダイアログのイベントリスナークラス. */
    public class CustomDialogListener extends BaseDialogListener
                       implements CNDECustomDialog.DialogListener {

        /**
         * Posted 500 ms after the address dialog appears, so the soft keyboard opens on the
         * address field.
         */
        public final Runnable showKeyboardTask = new Runnable() {
            @Override
            public void run() {
                // Both the dialog and the edit field are checked again because the task runs after
                // a delay.
                if (mCurrentDialog != null) {
                    // キーボード表示
                    if (mSearchEdit != null) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) AppContextHolder.appContext
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(
                                mSearchEdit,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        };

        @Override
        public void onDialogDismissed(String tag, int which) {

            if (tag.equals("SELECT_DEVICE_DTC006_TAG")) {
                if (mSearchEdit != null) {
                    // 入力されたアドレスを変数に保持します
                    String address = mSearchEdit.getText().toString();
                    // Only button code 1 starts a search; any other code just clears the flag
                    // below.
                    if (which == 1) {

                        CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
                        // Any search still running is stopped before a new one starts.
                        finder.stopFindDevice();

                        // ブロードキャストアドレスチェック
                        String brocastAddress = address;
                        // With no SSID, the input is rejected with -98 and no search starts.
                        if (!CNMLJCmnUtil.isEmpty(
                                WifiUtil.getSsid())) {
                            if (brocastAddress == null || brocastAddress.length() <= 0
                                    || (CNMLJCmnUtil.isIPAddress(brocastAddress)
                                    && !brocastAddress.matches("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-4]|2[0-4][0-9]|[1][0-9][0-9]|[1-9][0-9]|[0-9]?)$"))) {
                                // IPアドレス不正エラー表示
                                DeviceHolder.searchFinished = true;
                                postSearchResult(-98);
                            } else {
                                // デバイス検索
                                DeviceHolder.searchFinished = false;
                                // The -99 task is only queued here, so the UI switches to
                                // searching state after this listener returns.
                                postSearchResult(-99);

                                // This fragment is registered as receiver before the search
                                // starts, so it gets foundDevicesNotify and
                                // findDeviceFinishNotify.
                                finder.setReceiver(CNDEManualSearchFragment.this);

                                NetworkRouter finderSettings
                                        = NetworkRouter.INSTANCE;
                                // The find interface mode is set before startFindDevice uses it.
                                finderSettings.setFindInterfaceMode();

                                finder.startFindDevice(brocastAddress);

                                // 結果の返却時間を設定
                                mSearchTimer = new Timer();
                                // SearchTimeoutTask runs 14 × 1000 = 14000 ms later unless
                                // SearchResultTask or onBackKey cancels the timer first.
                                mSearchTimer.schedule(new SearchTimeoutTask(
                                        CNDEManualSearchFragment.this), 14 * 1000);

                                DeviceHolder.startProgress(mSearchProgress);
                            }
                        }
                        else {
                            DeviceHolder.searchFinished = true;
                            postSearchResult(-98);
                        }
                        // The flag is cleared below even while a search runs. The -99 task
                        // disables the research button and label during that time.
                        DeviceHolder.selectedDevice = null;
                    }
                }
                // 押下済を解除
                setClickedFlg(false);
            }
            else if (tag.equals("SELECT_DEVICE_DTC009_TAG")) {

                if (which == 1) {
                    if (mSelectObj != null) {
                        // The cast means the selected device must be a BleDevice. OEM and other
                        // devices are recorded with different codes.
                        if (((BleDevice) mSelectObj).isOEM()) {
                            AnalyticsLogger
                                    .record(132,
                                            mSelectObj);
                            AnalyticsLogger.send();
                        } else {
                            AnalyticsLogger
                                    .record(88,
                                            mSelectObj);
                            AnalyticsLogger.send();
                        }
                    }
                    stopDeviceSearch();
                    // On this path the flag stays set. Search is stopped, then
                    // AdditionalUpdateStartTask is posted.
                    mHandler.post(new AdditionalUpdateStartTask(CNDEManualSearchFragment.this));

                } else {
                    // 押下済を解除
                    setClickedFlg(false);

                    // 機器追加解除
                    Analytics.end("additionalUpdating");
                }
            }
            else {
                // 押下済を解除
                setClickedFlg(false);
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {

            // Stored so showKeyboardTask and the field lookups below use the dialog currently on
            // screen.
            mCurrentDialog = alertDialog;

            if (tag.equals("SELECT_DEVICE_DTC006_TAG")) {
                // ダイアログ入力部分を取得
                mSearchEdit = (EditText) mCurrentDialog.findViewById(R.id.dtc006_edit_search);

                // Without an edit field the OK button stays disabled. Otherwise SearchTextWatcher
                // receives the button along with the fragment.
                Button buttonOK = mCurrentDialog.getButton(
                        AlertDialog.BUTTON_POSITIVE);
                if (mSearchEdit == null) {
                    buttonOK.setEnabled(false);
                } else {

                    // EditTextにリスナーを設定します
                    mSearchEdit.addTextChangedListener(new SearchTextWatcher(
                            CNDEManualSearchFragment.this, buttonOK));
                }

                // 入力されたアドレスを取得
                String address = "";
                // Prefills the last address that found nothing. After a successful search that
                // text was cleared, so the field starts empty.
                if (dtc003TextInputAddress != null) {
                    address = dtc003TextInputAddress.getText().toString();
                }
                // EditTextにセットします
                if (mSearchEdit != null) {
                    mSearchEdit.setText(address);
                    // The text is selected so typing replaces the prefilled address.
                    mSearchEdit.selectAll();   // 全選択表示
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(showKeyboardTask, 500);
            }
            else if (tag.equals("SELECT_DEVICE_DTC009_TAG")) {

                // The device's model name, address and MAC are shown in the registration dialog's
                // fields.
                if (mSelectObj != null) {
                    // 選択機器を取得
                    String modelname = mSelectObj.getModelName();
                    String fqdn = mSelectObj.getAddress();
                    String mac = mSelectObj.getMacAddress();

                    // 変数から値を取得
                    TextView modelnameText =
                            (TextView) mCurrentDialog.findViewById(R.id.dtc004_text_modelname);
                    TextView fqdnText = (TextView) mCurrentDialog.findViewById(R.id.dtc004_text_fqdn);
                    TextView macText = (TextView) mCurrentDialog.findViewById(R.id.dtc004_text_mac);

                    // TextViewにセットします
                    modelnameText.setText(modelname);
                    fqdnText.setText(fqdn);
                    macText.setText(mac);
                }
            }
        }

    }
}
