/*
 * Runs the device selection screen: it lists registered devices, makes a tapped row the default
 * device, deletes a device after a long press and confirmation, and starts the auto, manual,
 * QR-code or BLE registration flows. On resume, when an SSID is known, it starts status
 * observation for every non-manual device and records each one in pendingDevices. Each
 * observeFinishNotify removes its device from that list, and the last one starts tracking and
 * hides the progress bar. List and progress changes are posted to mainHandler4 through
 * DeviceListUpdater and ProgressVisibilityUpdater so the observation callbacks never touch views
 * directly. A clicked flag blocks further taps until a dialog is dismissed, a permission is denied
 * or a row selection clears it, and stopAllObserving runs before the screen is left.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.Manifest;
import android.app.AlertDialog;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import c8.DeviceHolder;
import c8.TrackingReceiver;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import g7.DeviceListAdapter;
import util.ViewUtil;
import feature.FeatureUtil;
import j8.AppContextHolder;
import app.PrintFlags;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import n7.DialogShower;
import wifisetup.WifiUtil;
import analytics.AnalyticsLogger;
import v4.LocationPermissionUtil;
import v6.PrefValueStore;

/**
 * デバイス選択画面.
 */
public class CNDESelectDeviceFragment extends CNDEBaseRenderingErrorHandlingFragment implements
        View.OnClickListener {

    public static final int DEFAULT_ARG = 0;

    // デバイスリスト用アダプタ.
    public DeviceListAdapter deviceAdapter;

    // タイトル レイアウト.
    public LinearLayout titleLayout;

    // タイトル イメージ.
    public ImageView titleImage;

    // SSID テキスト.
    public TextView ssidText;

    // プログレス.
    public ProgressBar searchProgress;

    // デバイスリスト.
    public ListView deviceList;

    // オートサーチ イメージ.
    public ImageView autoSearchImage;

    // マニュアルサーチ イメージ.
    public ImageView manualSearchImage;

    // QRコード登録 イメージ.
    public ImageView qrCodeImage;

    // BLE検索 イメージ.
    public ImageView bleSearchImage;

    // BLE検索 レイアウト.
    public ViewGroup bleSearchLayout;

    // AppControllerクラス.
    public ScreenRouter appController;

    /** ハンドラー. */
    @NonNull
    public final Handler mainHandler4 = new Handler(Looper.getMainLooper());

    /**
     * 選択デバイス.
     */
    public CNMLDevice selectedDevice = null;

    /** プログレス表示切替をメインスレッドへ投稿. */
    public static void postProgressVisibility(CNDESelectDeviceFragment fragment, int visibility) {
        // Static counterpart of showProgress, used from the observation receiver and the dialog
        // handler. Posting to the main looper lets the visibility change run on the UI thread
        // whatever thread the caller is on.
        fragment.mainHandler4.post(new ProgressVisibilityUpdater(fragment, visibility));
    }

    /**
     * 処理中のデバイスのリスト
     */
    public ArrayList<CNMLDevice> pendingDevices = null;

    /** トラッキング実行済みフラグ. */
    public boolean isTracking;

    /**
     * OnActivityCreatedイベントハンドラ.
     *
     * @param savedInstanceState 前回の再構築データ
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The router's previousScreen decides below whether the back target is recorded, whether
        // the no-Wi-Fi alert is shown and which device gets focus.
        this.appController = ScreenRouter.appState;

        // コントロール取得.
        titleLayout = getActivity().findViewById(R.id.dtc001_linear_title);
        // Views are looked up through the activity, not this fragment's root, and any of them may
        // be absent; that is why each one is null-checked before use.
        titleImage = getActivity().findViewById(R.id.dtc001_img_title);
        ViewGroup ssidLayout = getActivity().findViewById(R.id.dtc001_vg_ssid);
        ssidText = getActivity().findViewById(R.id.dtc001_text_ssid);
        searchProgress = getActivity().findViewById(R.id.dtc001_progress_search);
        deviceList = getActivity().findViewById(R.id.dtc001_listView);
        autoSearchImage = getActivity().findViewById(R.id.dtc001_img_autoSearch);
        FrameLayout autoSearchLayout = getActivity().findViewById(
                R.id.dtc001_frame_autoSearch);
        manualSearchImage = getActivity().findViewById(R.id.dtc001_img_manualSearch);
        FrameLayout manuSearchLayout = getActivity().findViewById(
                R.id.dtc001_frame_manualSearch);
        qrCodeImage = getActivity().findViewById(R.id.dtc001_img_registerQrCode);
        ViewGroup qrcodeLayout = getActivity().findViewById(R.id.dtc001_vg_qrcode);
        bleSearchImage = getActivity().findViewById(R.id.dtc001_img_bleSearch);
        bleSearchLayout = getActivity().findViewById(R.id.dtc001_vg_bleSearch);

        // コントロール設定.
        if (titleImage != null) {
            ViewUtil.setViewImage(titleImage, R.drawable.ic_common_navibtn_back);
        }
        if (ssidText != null) {
            ViewUtil.setCompoundDrawables(ssidText, R.drawable.d_dtc_common_wifi, 0, 0, 0);
        }
        if (autoSearchImage != null) {
            ViewUtil.setViewImage(autoSearchImage, R.drawable.d_common_list);
        }
        if (manualSearchImage != null) {
            ViewUtil.setViewImage(manualSearchImage, R.drawable.d_common_list);
        }
        if (qrCodeImage != null) {
            ViewUtil.setViewImage(qrCodeImage, R.drawable.d_common_list);
        }
        if (bleSearchImage != null) {
            ViewUtil.setViewImage(bleSearchImage, R.drawable.d_common_list);
        }

        // Resetting isTracking lets the first completed observation round start tracking;
        // pendingDevices is refilled in onResume, which runs after this method.
        isTracking = false;
        pendingDevices = new ArrayList<>();
        pendingDevices.clear();

        // 遷移前画面のIDを保持
        if (appController != null) {
            // Only the top and preview screens are recorded as the back target; arriving from any
            // other screen, such as device details, keeps the earlier AppContextHolder.backScreen,
            // which onBackKey later navigates to.
            if ((appController.previousScreen == ScreenRouter.ScreenType.TOP001_TOP)
                    || (appController.previousScreen == ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW)) {
                AppContextHolder.backScreen = appController.previousScreen;
            }
        }
        // アダプター設定
        deviceAdapter = new DeviceListAdapter(AppContextHolder.appContext, this);

        // デバイスリスト初期化
        if (deviceList != null) {
            deviceList.setDivider(null);
            deviceList.setAdapter(deviceAdapter);

            // 終了した際の選択デバイスをフォーカスする
            deviceList.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the list has been laid out. It focuses the default device, or
                    // DeviceHolder.selectedDevice when returning from device details, by searching
                    // the registered list for an equal entry. For example, if that device is third
                    // in the list, setSelection(2) scrolls it into view.
                    if (deviceList != null) {
                        CNMLDevice chkDevice = CNMLDeviceManager.getDefaultDevice();
                        if ((appController != null)
                                && (appController.previousScreen
                                == ScreenRouter.ScreenType.STS001_DEVICE_DETAILS)) {
                            chkDevice = DeviceHolder.selectedDevice;
                        }
                        List<CNMLDevice> devices = CNMLDeviceManager.getRegisteredDevices();
                        for (int i = 0; i < devices.size(); i++) {
                            if ((chkDevice != null) && chkDevice.equals(devices.get(i))) {
                                deviceList.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            });
        }

        // Runs before the posted runnable above, so by the time that runnable reads
        // DeviceHolder.selectedDevice it already holds the default device.
        DeviceHolder.selectedDevice = CNMLDeviceManager.getDefaultDevice();

        // wifi情報取得
        updateWifiStatus();

        // With no SSID, the alert is shown only when coming from the top or preview screen;
        // showAlert also skips it if a dialog with this tag is already showing.
        if (CNMLJCmnUtil.isEmpty(WifiUtil.getSsid())) {
            if ((appController.previousScreen == ScreenRouter.ScreenType.TOP001_TOP)
                    || (appController.previousScreen == ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW)) {
                showAlert("SELECT_DEVICE_ALERT001_TAG",
                        R.string.ms_NoConnectWifi, R.string.gl_Ok, 0);
            }
        }

        // クリックリスナの設定.
        if (titleLayout != null) {
            // Every clickable area uses this fragment as its listener, so onClick dispatches them
            // all by view id behind one clicked-flag guard.
            titleLayout.setOnClickListener(this);
        }

        // タイトルSSIDのクリックリスナー設定
        if (ssidLayout != null) {
            ssidLayout.setOnClickListener(this);
        }

        // オートサーチのクリックリスナー設定.
        if (autoSearchLayout != null) {
            autoSearchLayout.setOnClickListener(this);
        }

        // マニュアルサーチのクリックリスナー設定
        if (manuSearchLayout != null) {
            manuSearchLayout.setOnClickListener(this);
        }

        // QRコードヘルプのクリックリスナー設定
        if (qrcodeLayout != null) {
            qrcodeLayout.setOnClickListener(this);
        }

        if (bleSearchLayout != null) {
            bleSearchLayout.setOnClickListener(this);
        }

        // 機能判定により項目を非表示にする
        if (FeatureUtil.isRestricted(9, getActivity())) {
            // When restriction check 9 holds, the BLE search entry is hidden.
            bleSearchLayout.setVisibility(View.GONE);
        }
        // When restriction check 2 holds, the QR code entry is hidden.
        if (FeatureUtil.isRestricted(2, getActivity())) {
            if (qrcodeLayout != null) {
                qrcodeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * アラートを表示.
     *
     * @param tag     アラートダイアログのタグ.
     * @param idMsg   表示するメッセージのID.
     * @param resIdP  [OK]ボタンに表示する文字のID.
     * @param resIdN  [Cancel]ボタンに表示する文字のID.
     */
    public final void showAlert(final String tag, final int idMsg, final int resIdP, final int resIdN) {

        // Dialogs go through the router's fragment manager rather than this fragment's own;
        // without one, nothing is shown and any clicked flag set by the caller stays set.
        FragmentManager fm = ScreenRouter.appState.getFragmentManager();
        if (fm == null) {
            return;
        }
        // Looking the tag up first prevents stacking a second dialog with the same tag on top of
        // an existing one.
        Fragment fragment = fm.findFragmentByTag(tag);
        // アラートダイアログ 作成
        if (fragment == null) {
            // The user's answer comes back through AlertResultHandler.onDialogDismissed, which
            // branches on the same tag string.
            CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(new AlertResultHandler(),
                    idMsg, resIdP, resIdN, true);
            DialogShower.show(fm, dialog, tag);
        }
    }

    /**
     * プリンター状態監視の開始およびステータス取得.
     *
     * @param device       監視対象のデバイス
     * @param timeout      タイムアウト時間
     * @param isOnlyDevice 表示検索
     */
    public final void observeDevice(CNMLDevice device, long timeout,
            boolean isOnlyDevice) {

        CNMLACmnLog.outObjectMethod(3, this, "executeObserveDevice");

        // 監視中フラグOFF
        DeviceHolder.observing = false;

        // One receiver instance is built per observeDevice call and refers back to this fragment,
        // so its callbacks share pendingDevices, isTracking and the adapter with the rest of the
        // screen.
        final CNMLDevice.ObserveReceiverInterface observereceiver =
                new CNMLDevice.ObserveReceiverInterface() {

                    @Override
                    public void observeFinishNotify(@NonNull CNMLDevice device, int progress, int status, int substatus) {
                        CNMLACmnLog.outObjectInfo(2,
                                this, "observeFinishNotify", "device:" + device);
                        List<CNMLDevice> devices = CNMLDeviceManager.getRegisteredDevices();
                        // A device deregistered while it was being observed is ignored apart from
                        // hiding the progress bar, so it is never re-added to the list.
                        if (devices.contains(device) == false) {
                            postProgressVisibility(CNDESelectDeviceFragment.this, View.INVISIBLE);
                            return;
                        }
                        CNMLDeviceManager.savePreference();
                        // オブザーブ中デバイスを抽出
                        int index = pendingDevices.indexOf(device);
                        // indexOf matches by equals; a device that is not pending gives -1 and
                        // leaves the list unchanged.
                        if (index != -1) {
                            pendingDevices.remove(index);
                        }

                        // 選択デバイスと同じ場合は選択デバイスを更新
                        if (device.equals(CNMLDeviceManager.getDefaultDevice())) {
                            // The current device is refreshed with the updated object only when it
                            // equals the manager's default device.
                            AppContextHolder.setCurrentDevice(device);
                        }

                        // 更新後リストの取得
                        List<CNMLDevice> registerDevices = CNMLDeviceManager
                                .getRegisteredDevices();
                        // Before tracking starts, a finish with scanner status 2 does not refresh
                        // the list; once isTracking is true, every finish refreshes it.
                        if ((device.getScannerStatus() != 2)
                                || (isTracking)) {
                            updateDeviceList(registerDevices);
                        }

                        // 全部オブザーブが完成したかチェック
                        if (pendingDevices.size() > 0) {
                            // Tracking waits until every device added in onResume has finished;
                            // with three observed devices, the first two finishes return here and
                            // the third continues.
                            return;
                        }

                        // 未トラッキングの場合
                        if (!isTracking) {
                            // Uses the same filter as onResume: null entries and manually
                            // registered devices are not tracked.
                            List<CNMLDevice> trackingList = new ArrayList<>();
                            for (int i = 0; i < registerDevices.size(); i++) {
                                CNMLDevice dev = registerDevices.get(i);
                                if ((dev != null) && (!dev.isManuallyRegister())) {
                                    trackingList.add(dev);
                                }
                            }

                            // トラッキング開始
                            CNMLACmnLog.outObjectMethod(3, CNDESelectDeviceFragment.this,
                                    "executeTrackingDevices");
                            // The receiver is installed before trackingDevices is called, so
                            // results from the new tracking run reach this fragment.
                            CNMLDeviceManager.setTrackingReceiver(
                                    new TrackingReceiver(CNDESelectDeviceFragment.this));
                            CNMLACmnLog.outObjectInfo(2,
                                    CNDESelectDeviceFragment.this,
                                    "setTrackingDeviceReceiver",
                                    "trackingList.size:"
                                            + trackingList.size());

                            CNMLDeviceManager.trackingDevices(
                                    new ArrayList<>(trackingList));
                            // Setting the flag stops later finish notifications from starting
                            // tracking again; onPause clears it so the next resume tracks anew.
                            isTracking = true;
                        }
                        // プログレスダイアログを閉じる
                        postProgressVisibility(CNDESelectDeviceFragment.this, View.INVISIBLE);
                    }

                    @Override
                    public void observeChangeNotify(@NonNull CNMLDevice device, int progress, int status, int substatus) {
                        CNMLACmnLog.outObjectInfo(2,
                                this, "observeFinishNotify", "device:" + device);
                        // 処理なし
                    }
                };

        CNMLACmnLog.outObjectInfo(2, this,
                "startObserveDeviceStatus", "device:" + device);

        // 同時に選択中デバイス　を　オブザーブ中デバイスとセット
        selectedDevice = device;

        // Any earlier observation of this device is detached and stopped before the new receiver
        // is attached and observation starts again. selectedDevice, which the delete dialog also
        // reads, is overwritten with this device just above.
        device.setObserveReceiver(null);
        device.stopObserveDeviceStatus();
        device.setObserveReceiver(observereceiver);
        // ステータス状態のオブザーブ
        device.startObserveDeviceStatus(timeout, isOnlyDevice);
    }

    /**
     * wifiステータス取得.
     */
    public final void updateWifiStatus() {
        // Called at creation and from both Wi-Fi change callbacks; after onDestroy the label is
        // null and nothing happens.
        if (ssidText != null) {
            // Shows the connected SSID, or the not-connected text when none is known.
            String ssid = WifiUtil.getSsid();
            String noConnectSsid = getActivity().getString(R.string.gl_WifiNoConnect);
            ViewUtil.setText(ssidText, CNMLJCmnUtil.isEmpty(ssid) ? noConnectSsid : ssid);
            ViewUtil.show(ssidText);
        }
    }

    /**
     * プログレスバー表示処理.
     *
     * @param visibility 表示モード
     */
    public final void showProgress(final int visibility) {
        // Posted rather than applied directly so the call is valid from any thread.
        mainHandler4.post(new ProgressVisibilityUpdater(this, visibility));
    }

    /**
     * デバイスリスト更新.
     *
     * @param devices 表示デバイスリスト
     */
    public void updateDeviceList(final List<CNMLDevice> devices) {
        // The adapter is read when the runnable runs, so an update posted after onDestroy has
        // cleared it is dropped.
        mainHandler4.post(new DeviceListUpdater(this, devices));
    }

    /**
     * アラートダイアログ結果処理.
     */
    public class AlertResultHandler extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        /**
         * デフォルトコンストラクタ.
         */
        AlertResultHandler() {
        }

        /**
         * Every branch acts only on buttonType 1; whatever the tag or button, the clicked flag is
         * cleared at the end so the screen accepts taps again.
         */
        @Override
        public void onDialogDismissed(final String tag, final int buttonType) {
            // The delete target is selectedDevice, set by the long press that opened this dialog.
            if (tag.equals("SELECT_DEVICE_DTC014_TAG")) {
                // 削除確認
                if (buttonType == 1) {
                    if (selectedDevice != null) {
                        // 監視終了
                        selectedDevice.setObserveReceiver(null);
                        // Observation is stopped before the device is deregistered, so no callback
                        // arrives for a device that is no longer in the manager.
                        selectedDevice.stopObserveDeviceStatus();
                        CNMLDeviceManager.deregisterDevice(selectedDevice);

                        // 残ったデバイスリストを取得
                        List<CNMLDevice> devices = CNMLDeviceManager.getRegisteredDevices();
                        // If deregistering left no default device, the last remaining device
                        // becomes current; for example, with A, B, C registered and B deleted, [A,
                        // C] remains and C is chosen. Print flags are reset in this branch even
                        // when no device remains.
                        if (CNMLDeviceManager.getDefaultDevice() == null) {
                            // 残ったデバイスリストの最後を選択デバイスとする
                            if (!CNMLJCmnUtil.isEmpty(devices)) {
                                AppContextHolder.setCurrentDevice(devices.get(devices.size() - 1));
                            }
                            PrintFlags.instance.reset();
                        }

                        // デバイスリスト更新
                        if (deviceAdapter != null) {
                            // The adapter receives the remaining list directly here rather than
                            // through mainHandler4.
                            deviceAdapter.devices = devices;
                            deviceAdapter.notifyDataSetChanged();
                            // プログレスダイアログを閉じる
                            postProgressVisibility(CNDESelectDeviceFragment.this, View.INVISIBLE);
                        }
                    }
                }
            } else if (tag.equals("COMMON_LOCATION_OFF_TAG")) {
                // 位置情報オフの場合
                if (buttonType == 1) {
                    // 設定画面に遷移させる
                    LocationPermissionUtil.openLocationSettings(getActivity());
                }
            } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_MANUAL_SEARCH_ALERT_TAG")) {
                // スクリーンリーダーオン状態でマニュアル登録の場合
                if (buttonType == 1) {
                    // After the screen-reader notice is acknowledged, the manual search still
                    // starts.
                    CNDESelectDeviceFragment.this.startManualSearch();
                }
            } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_QR_CODE_ALERT_TAG")) {
                // スクリーンリーダーオン状態でQRコード登録の場合
                if (buttonType == 1) {
                    // After the screen-reader notice is acknowledged, QR code registration still
                    // starts.
                    CNDESelectDeviceFragment.this.startQrCodeRegister();
                }
            } else if (tag.equals("SCREEN_READER_NOT_SUPPORT_BLE_SEARCH_ALERT_TAG")) {
                // スクリーンリーダーオン状態でBLE検索の場合
                if (buttonType == 1) {
                    // After the screen-reader notice is acknowledged, the BLE search still starts.
                    CNDESelectDeviceFragment.this.startBleSearch();
                }
            }
            // クリック可能
            CNDESelectDeviceFragment.this.setClickedFlg(false);
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // 処理無し
        }
    }

    /**
     * 基底クラスのonClickView 直接のイベントはこのクラスにて処理する.
     */
    @Override
    public void onClickView(final View view) {

        // Forwards the base class click to onClick, so both routes share the clicked-flag guard.
        CNMLACmnLog.outObjectMethod(2, this, "onClickView",
                view.toString());
        onClick(view);
    }

    /**
     * View onLongClickViewイベント.
     *
     * @param view Viewオブジェクト
     */
    @Override
    public void onLongClickView(final View view) {
        // A long press on a device row sets the clicked flag and opens the delete confirmation;
        // the flag is cleared when that dialog is dismissed.
        super.onLongClickView(view);

        if (getClickedFlg()) {
            // クリック済みの場合
            return;
        }

        // Viewタグ取得
        Object tag = view.getTag();

        if (view.getId() == R.id.dtc_common_row_linear) {
            if (tag instanceof CNMLDevice) {
                setClickedFlg(true);
                // 削除対象デバイスを保持
                selectedDevice = (CNMLDevice) tag;
                // アラートダイアログ 作成
                showAlert("SELECT_DEVICE_DTC014_TAG", R.string.gl_SelectedDeviceDelete,
                        R.string.gl_Delete, R.string.gl_Cancel);
            }
        }
    }

    /**
     * クリックイベント処理.
     *
     * @param view アイテムView
     */
    @Override
    public void onClick(final View view) {

        if (view == null) {
            return;
        }

        if (getClickedFlg()) {
            // クリック済みの場合
            return;
        }

        int viewId = view.getId();

        // Tapping the title acts like the back key, including its clicked-flag check.
        if (viewId == R.id.dtc001_linear_title) {
            // タイトル領域
            onBackKey();
            return;
        }

        // Viewタグ取得
        Object tag = view.getTag();

        // Opening Wi-Fi settings does not set the clicked flag.
        if (viewId == R.id.dtc001_vg_ssid) {
            // タイトルSSID
            ViewUtil.openWifiSettings(this.getActivity());

        } else if (viewId == R.id.dtc001_frame_autoSearch) {
            // オートサーチ
            if (ViewUtil.isDeviceLimitReached()) {
                // When the registration limit is reached, the flag stays set until the limit alert
                // is dismissed.
                setClickedFlg(true);
                showAlert("SELECT_DEVICE_DTC011_TAG", R.string.ms_DeviceRegistrationLimit,
                        R.string.gl_Ok, 0);
            } else {
                // プリンタ探索前の準備
                stopAllObserving();
                // プリンタ登録開始-アナリティクスログ
                AnalyticsLogger.logEvent(105);
                AnalyticsLogger.send();

                setClickedFlg(true);

                // 発見デバイスなし
                DeviceHolder.selectedDevice = null;

                // DeviceHolder.selectedDevice was cleared just above so the auto search screen
                // starts without a found device.
                switchFragment(ScreenRouter.ScreenType.DTC002_AUTO_SEARCH);
            }
        } else if (viewId == R.id.dtc001_frame_manualSearch) {
            // マニュアルサーチ
            if (ViewUtil.isScreenReaderOn()) {
                showAlert(
                        "SCREEN_READER_NOT_SUPPORT_MANUAL_SEARCH_ALERT_TAG",
                        R.string.ms_NotSupportFunctionForScreenReader,
                        R.string.gl_Ok, 0);
            } else {
                startManualSearch();
            }
        } else if (viewId == R.id.dtc001_vg_qrcode) {
            // QRコードヘルプ概要
            if (ViewUtil.isScreenReaderOn()) {
                showAlert("SCREEN_READER_NOT_SUPPORT_QR_CODE_ALERT_TAG",
                        R.string.ms_NotSupportFunctionForScreenReader,
                        R.string.gl_Ok, 0);
            } else {
                startQrCodeRegister();
            }
        } else if (viewId == R.id.dtc001_vg_bleSearch) {
            // BLE検索
            if (ViewUtil.isScreenReaderOn()) {
                showAlert("SCREEN_READER_NOT_SUPPORT_BLE_SEARCH_ALERT_TAG",
                        R.string.ms_NotSupportFunctionForScreenReader,
                        R.string.gl_Ok, 0);
            } else {
                startBleSearch();
            }
        } else if (viewId == R.id.dtc_common_row_frame_setting) {
            // 設定ボタン
            stopAllObserving();
            // Observation stops even when the tag is not a device, in which case no navigation
            // follows.
            if (tag instanceof CNMLDevice) {
                // The tapped device is handed to the details screen through DeviceHolder; on
                // return, onActivityCreated focuses it.
                DeviceHolder.selectedDevice = (CNMLDevice) tag;

                setClickedFlg(true);

                switchFragment(ScreenRouter.ScreenType.STS001_DEVICE_DETAILS);
            }

        } else if (viewId == R.id.dtc_common_row_linear) {
            // 行
            if ((deviceAdapter != null) && (tag instanceof CNMLDevice)) {
                // デフォルトデバイス設定
                AppContextHolder.setCurrentDevice((CNMLDevice) tag);
                // 選択変更により印刷設定を初期化
                PrintFlags.instance.reset();

                // プリンタ選択-アナリティクスログ
                AnalyticsLogger.logEvent(84);
                AnalyticsLogger.send();

                // リスト更新
                deviceAdapter.notifyDataSetChanged();
                // The flag is cleared before onBackKey because onBackKey returns early while it is
                // set. Without an activity listener, the screen stays and the list only redraws
                // with the new default.
                if (mActivityListener != null) {
                    // クリック状態解除
                    setClickedFlg(false);

                    // 前画面へ戻る
                    onBackKey();
                }
            }
        }
    }

    /**
     * onCreateViewイベント.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up later in onActivityCreated.
        return inflater.inflate(R.layout.dtc001_selectdevice, container, false);
    }

    /**
     * onDestroyイベント.
     */
    @Override
    public void onDestroy() {
        // Releasing the images and nulling the view fields makes posted runnables and later
        // updateWifiStatus calls skip their work instead of touching destroyed views.
        super.onDestroy();
        // UIリソースの解放
        ViewUtil.releaseImage(titleLayout);
        ViewUtil.releaseImage(titleImage);
        ViewUtil.releaseImage(ssidText);
        ViewUtil.releaseImage(searchProgress);
        ViewUtil.releaseImage(autoSearchImage);

        ViewUtil.releaseImage(manualSearchImage);

        ViewUtil.releaseImage(qrCodeImage);

        ViewUtil.releaseImage(bleSearchImage);
        titleLayout = null;
        titleImage = null;
        ssidText = null;
        searchProgress = null;
        autoSearchImage = null;
        manualSearchImage = null;
        qrCodeImage = null;
        bleSearchImage = null;
        bleSearchLayout = null;

        // Detaching the adapter stops the list from holding on to the adapter and its device list.
        if (deviceList != null) {
            deviceList.setAdapter(null);
            deviceList.setOnItemClickListener(null);
            deviceList = null;
        }

        deviceAdapter = null;
    }

    /**
     * onResumeイベント.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The pending list is emptied so that only devices observed in this resume count toward
        // starting tracking.
        pendingDevices.clear();
        if (deviceAdapter != null) {
            // デバイスリスト取得
            List<CNMLDevice> chkDevices = CNMLDeviceManager.getRegisteredDevices();
            // リスト更新
            if (chkDevices.size() > 0) {
                // The registered list is shown before observation starts, so rows appear even when
                // no SSID is known.
                mainHandler4.post(new DeviceListUpdater(this, chkDevices));
                // ステータス状態取得
                if (CNMLJCmnUtil.isEmpty(WifiUtil.getSsid())) {
                    return;
                }
                // Progress stays hidden when there is no SSID, because the method returns before
                // this point.
                showProgress(View.VISIBLE);

                // すべてのデバイスの監視を解除する
                stopAllObserving();
                // Any remaining observation is stopped before it restarts below, and print
                // settings are reset.
                PrintFlags.instance.reset();

                // 手動登録以外
                int noStsCnt = 0;

                for (int i = 0; i < chkDevices.size(); i++) {
                    // nullチェック
                    if (chkDevices.get(i) == null) {
                        return;
                    } else {
                        // Manually registered devices are not observed; counting them lets the
                        // check after the loop decide whether any finish callback will come.
                        if (!chkDevices.get(i).isManuallyRegister()) {
                            // 再トラッキング用プール処理追加
                            pendingDevices.add(chkDevices.get(i));
                            // 監視
                            observeDevice(chkDevices.get(i),
                                    0 , false);     //タイムアウトの設定
                        } else {
                            // ステータス無し(画面Visible有効化のため)
                            noStsCnt++;
                        }
                    }

                }

                // 全デバイスがステータス取得しない場合
                if (noStsCnt == chkDevices.size()) {
                    // If every device is manual, for example two devices and a count of 2, no
                    // observeFinishNotify will arrive to hide the progress, so it is hidden here.
                    showProgress(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * onPauseイベント.
     */
    @Override
    public void onPause() {
        // Observation stops here only when getSwitchFragmentFlag is false; the switch path goes
        // through beforeSwitchFragment, which stops it itself.
        super.onPause();
        pendingDevices.clear();
        if (this.getSwitchFragmentFlag() == false) {
            stopAllObserving();
        }
        // プログレスの終了
        showProgress(View.INVISIBLE);
        // トラッキングフラグをOFF
        isTracking = false;
    }

    /**
     * バックキー [Backボタン] 処理.
     *
     * @return 画面遷移結果
     */
    @Override
    public boolean onBackKey() {
        // While a click is being handled, back is consumed without navigating, which prevents
        // double transitions.
        if (getClickedFlg()) {
            // クリック済みの場合
            return true;
        }
        // すべてのデバイスの監視を解除する
        stopAllObserving();
        // セッションの状態をOFF
        WifiUtil.getInstance().connected = false;
        // クリック状態設定
        setClickedFlg(true);
        // Navigates to the screen recorded in onActivityCreated, which only changes when arriving
        // from the top or preview screen.
        return switchFragment(AppContextHolder.backScreen);
    }

    /**
     * 遷移部分一部共通化
     */
    @Override
    public boolean beforeSwitchFragment() {
        // Every screen switch made through the base class stops device observation and tracking
        // first.
        super.beforeSwitchFragment();

        // すべてのデバイスの監視を解除する
        stopAllObserving();

        return true;
    }

    /**
     * BLE検索.
     **/
    public final void startBleSearch() {
        // Both location permissions must already be granted to continue at once; otherwise they
        // are requested with code 1, which matches the BLE case in allowedPermission.
        if (ViewUtil.isDeviceLimitReached()) {
            // デバイス登録上限に達した
            setClickedFlg(true);
            showAlert("SELECT_DEVICE_DTC011_TAG", R.string.ms_DeviceRegistrationLimit, R.string.gl_Ok, 0);
        } else {
            // 表示権限パーミッション判定
            String permission[] = {
                    // 表示検索パーミッション
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if ((isAllowedPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                    (isAllowedPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
                allowedPermission(1);
            } else {
                requestPermission(permission, 1);

            }
        }
    }

    /**
     * マニュアルサーチ.
     **/
    public final void startManualSearch() {
        // Follows the same steps as the auto search branch in onClick, but goes to the manual
        // search screen.
        if (ViewUtil.isDeviceLimitReached()) {
            // デバイス登録上限に達した
            setClickedFlg(true);
            showAlert("SELECT_DEVICE_DTC011_TAG", R.string.ms_DeviceRegistrationLimit, R.string.gl_Ok, 0);
        } else {
            // すべてのデバイスの監視を解除する
            stopAllObserving();
            // サーチ開始アナリティクス送信
            AnalyticsLogger.logEvent(106);
            AnalyticsLogger.send();

            setClickedFlg(true);

            // 発見デバイスなし
            DeviceHolder.selectedDevice = null;

            switchFragment(ScreenRouter.ScreenType.DTC015_MANUAL_SEARCH);
        }
    }


    /**
     * QRコード登録.
     **/
    public final void startQrCodeRegister() {
        if (ViewUtil.isDeviceLimitReached()) {
            // デバイス登録上限に達した
            setClickedFlg(true);
            showAlert("SELECT_DEVICE_DTC011_TAG", R.string.ms_DeviceRegistrationLimit, R.string.gl_Ok, 0);
        } else {
            // On Android 8.1 and later, camera plus both location permissions are needed and use
            // code 7; earlier versions need only the camera and use code 0. Both codes take the
            // same branch in allowedPermission.
            if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.O_MR1) {
                // Android 8.1 以上の場合
                String[] permissionsOreoMr1 = {
                        // カメラパーミッション
                        Manifest.permission.CAMERA,
                        // 表示検索パーミッション
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                if ((isAllowedPermission(Manifest.permission.CAMERA)) &&
                        (isAllowedPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                        (isAllowedPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
                    allowedPermission(7);
                } else {
                    requestPermission(permissionsOreoMr1, 7);
                }
            } else {
                // Android 8.1 未満の場合
                String permission[] = {
                        // カメラパーミッション
                        Manifest.permission.CAMERA,
                };

                if (isAllowedPermission(Manifest.permission.CAMERA)) {
                    allowedPermission(0);
                } else {
                    requestPermission(permission, 0);
                }
            }
        }
    }

    /**
     * パーミッション要求許可時の処理.
     *
     * @param targetCode 要求コード
     */
    @Override
    public void allowedPermission(final int targetCode) {
        // Handles permission request codes 0 and 7 for QR code registration and 1 for BLE search;
        // any other code does nothing.
        switch (targetCode) {
            case 0: // QRコード登録
            case 7:
                // 戻り先画面のID設定
                AppContextHolder.previousScreen = this.getFragmentType();
                setClickedFlg(true);

                // 初回起動時の判定
                String qrCodeGuide = PrefValueStore.getValue("QrCodeGuide", null);
                // The guide screen is shown until the QrCodeGuide preference holds "1"; a missing
                // value or any other value leads to the guide.
                if ("1".equals(qrCodeGuide)) {
                    switchFragment(ScreenRouter.ScreenType.QRCODE_READING);
                } else {
                    // 初回起動時
                    switchFragment(ScreenRouter.ScreenType.QRCODE_GUIDE);
                }
                break;

            case 1:
                // With location services off, the alert's positive button opens location settings
                // through AlertResultHandler instead of starting the search.
                if (!LocationPermissionUtil.isLocationEnabled()) {
                    // 位置情報オフの場合
                    // 警告ダイアログ
                    showAlert("COMMON_LOCATION_OFF_TAG", R.string.ms_DisableLocation, R.string.gl_Ok, 0);
                } else {
                    // BLE検索-アナリティクスログ
                    AnalyticsLogger.logEvent(108);
                    AnalyticsLogger.send();

                    setClickedFlg(true);

                    // 発見デバイスなし
                    DeviceHolder.selectedDevice = null;
                    // 戻り先画面のID設定
                    AppContextHolder.sourceScreen = ScreenRouter.ScreenType.DTC001_SELECT_DEVICE;

                    switchFragment(ScreenRouter.ScreenType.BLE001_SEARCH);
                }
                break;
            default:
                // 処理無し
                break;
        }
    }

    /**
     * パーミッション未許可時の処理.
     */
    @Override
    public void notAllowedPermission() {
        // After a denial, the clicked flag is cleared directly so the screen accepts taps again.
        mClickedFlg = false;
    }

    /**
     * 画面種別取得.
     */
    @NonNull
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.DTC001_SELECT_DEVICE;
    }

    /**
     * 全部のデバイスのトラッキングとオブザーブを停止させる。
     */
    public static void stopAllObserving() {

        // Static because it works only on manager state. The tracking receiver is cleared before
        // tracking is cancelled, then every non-null registered device, manual ones included,
        // loses its receiver and stops observation.
        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();

        List<CNMLDevice> devices = CNMLDeviceManager.getRegisteredDevices();
        if (!CNMLJCmnUtil.isEmpty(devices)) {
            for (CNMLDevice i : devices) {
                if (i != null) {
                    i.setObserveReceiver(null);
                    i.stopObserveDeviceStatus();
                }
            }
        }
    }

    /**
     * Wi-Fiステータス変化通知.
     *
     * @param isEnabled 有効フラグ
     */
    @Override
    public void onWifiStateChanged(final boolean isEnabled) {
        // Refreshes the SSID label whenever Wi-Fi or Wi-Fi Direct state changes.
        updateWifiStatus();
    }

    /**
     * Wi-Fi Directステータス変化通知.
     *
     * @param isEnabled 有効フラグ
     */
    @Override
    public void onWifiDirectStateChanged(final boolean isEnabled) {
        updateWifiStatus();
    }

}
