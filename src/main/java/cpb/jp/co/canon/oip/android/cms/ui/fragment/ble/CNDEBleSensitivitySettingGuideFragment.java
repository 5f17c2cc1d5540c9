/*
 * Guides one BLE printer, shared through ViewUtil.selectedDeviceInfo, until its key and product
 * name are known. It then shows an explanation image, and on the next tap it scans for the
 * printer's advertisements with a 45-second proximity timeout. onActivityCreated starts a connect
 * in KEY_EXCHANGE or GET_PRODUCT_NAME stage, or opens the pairing dialog.
 * onConnectPeripheralFinish starts the matching task, and that task's callback reaches
 * handleErrorCode, which stores lastResultCode and disconnects so onDisconnectFinish can show the
 * explanation or an error. Scan events arrive through onItemChanged, stopAllTimers ends the three
 * timers and the scan, and UI work is posted to mainHandler.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import bledevice.BleDevice;
import util.ViewUtil;
import j8.AppContextHolder;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import n7.DeviceConnectedRunnable;
import n7.DelayedCheckRunnable;
import n7.DeviceNotifyRunnable;
import n7.DialogShower;
import n7.NearestDeviceRunnable;
import n7.PairingCheckTask;
import n7.ProximityTimeoutTask;
import n7.SelectedDeviceInfo;
import bletask.BleConnectTask;
import bletask.BleDisconnectTask;
import o7.GetProductNameTask;
import o7.KeyExchangeTask;
import r4.BleConnection;
import t4.BleGattClient;
import t4.GattCommand;
import v4.LocationPermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 電波強度調整実行画面用Fragmentクラス.
 */
public class CNDEBleSensitivitySettingGuideFragment extends CNDEBaseFragment
        implements View.OnClickListener, BleConnectTask.BleConnectListener,
        BleDisconnectTask.DisconnectListener,
        GetProductNameTask.GetProductNameListener,
        KeyExchangeTask.KeyExchangeListener,
        CNMLBaseDataFragment.ItemListener {
    /** エラーコードなし. */
    public static final int NO_ERROR_CODE = 0;

    /** タイトル領域レイアウト. */
    @Nullable
    public LinearLayout titleLayout = null;

    /** 電波強度調整実行画面上部タイトル領域※タイトルイメージViewオブジェクト. */
    @Nullable
    public ImageView titleImage = null;

    /** 電波強度調整実行画面上部タイトル領域※ヘルプボタン. */
    @Nullable
    public ImageView helpButton = null;

    /** デバイス名表示Viewオブジェクト. */
    @Nullable
    public TextView deviceNameText = null;

    /** 電波強度調整実行画面中部領域※説明画像Viewオブジェクト. */
    @Nullable
    public ImageView infoImage = null;

    /** 電波強度調整実行画面下部領域※いいえボタン. */
    @Nullable
    public ImageView cancelButton = null;

    /** 電波強度調整実行画面下部領域※はいボタン. */
    @Nullable
    public ImageView nextButton = null;

    /** Wait画面ビューオブジェクト. */
    @Nullable
    public LinearLayout waitLayout = null;

    /** 電波強度調整説明部分ビューオブジェクト. */
    @Nullable
    public LinearLayout explanationLayout = null;

    /** データフラグメントオブジェクト. */
    @Nullable
    public CNMLBaseDataFragment dataFragment = null;

    /** メインスレッド用ハンドラ. */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 近接しているかどうかを判断するための検知待ちのタイマー. */
    @Nullable
    public Timer proximityTimer = null;

    /** 検知したデバイスが接続済みかどうかフラグ. */
    public boolean isDeviceConnected = false;

    /** 最終発生したエラーコード. */
    public int lastResultCode = 35139859;

    public boolean isInitialized = false;

    /**
     * ペアリング誘導ダイアログ.
     */
    public class PairingDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        /**
         * Only the pairing induction dialog is set up here. Its Next button starts disabled, and
         * the printer name is filled in only when both the label view and targetDevice exist.
         */
        @Override
        public void onDialogShown(@Nullable final String dialogId, @NonNull final AlertDialog dialog) {
            if (dialogId == null || !dialogId.equals("BLE_PAIRING_INDUCTION_TAG")) {
                return;
            }

            Button nextBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // onPause disables this same button again whenever the pairing dialog is showing, so
            // it is off each time the screen comes back.
            nextBtn.setEnabled(false);

            TextView printerName = (TextView) dialog.findViewById(R.id.ble_pairing_printerName_Value);
            if (printerName != null && targetDevice != null) {
                printerName.setText(targetDevice.getDeviceName());
            }

            TextView bleSettingLink = (TextView) dialog.findViewById(R.id.ble_pairing_bluetooth_setting);
            if (bleSettingLink != null) {
                bleSettingLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opening system settings pauses the fragment. On return, onResume finds
                        // pairingDialog still set and starts the 500 ms pairing check, provided a
                        // device is still selected and the advertise error dialog is not showing.
                        LocationPermissionUtil.openBluetoothSettings(getActivity());
                    }
                });
            }
        }

        /**
         * Any dismissal stops the timers and the scan and clears pairingDialog before the id is
         * examined, and a null id goes home. Result 1 (the positive Next button) retries the
         * connect in GET_PRODUCT_NAME stage, result 2 (Cancel) goes home, and any other result
         * leaves the screen as it is.
         */
        @Override
        public void onDialogDismissed(@Nullable final String dialogId, final int resultCode) {
            stopAllTimers();

            // With the reference cleared, onResume no longer starts the pairing check and onPause
            // no longer touches the dismissed dialog's button.
            pairingDialog = null;
            if (dialogId == null) {
                ScreenRouter.instance.navigateTo(AppContextHolder.HOME_SCREEN);
                return;
            }

            if (dialogId.equals("BLE_PAIRING_INDUCTION_TAG")) {
                if (resultCode == 1) {
                    // Reconnects with targetDevice, which was set when the pairing dialog was
                    // chosen. A non-zero return from execute is shown at once through
                    // showErrorDialog; a zero return leaves the outcome to
                    // onConnectPeripheralFinish.
                    BleConnectTask connectTask = new BleConnectTask(targetDevice,
                            BleConnectTask.BleConnectStatus.GET_PRODUCT_NAME);
                    connectTask.listener = CNDEBleSensitivitySettingGuideFragment.this;
                    int errorCode = connectTask.execute();
                    if (errorCode != 0) {
                        showErrorDialog(errorCode);
                    }
                } else if (resultCode == 2) {
                    ScreenRouter.instance.navigateTo(AppContextHolder.HOME_SCREEN);
                }
            }
        }
    }
    /** ペアリング誘導ダイアログ. */
    public CNDECustomDialog pairingDialog = null;

    /**
     * ペアリング確認タイマー.
     */
    @Nullable
    public Timer pairingCheckTimer = null;

    /**
     * Adv SVC確認タイマー.
     */
    @Nullable
    public Timer advertiseCheckTimer = null;

    /** ADV検出タイムアウトカウント. */
    public int advertiseCheckCount = 0;


    /**
     * プログレスダイアログ リスナー.
     */
    public class ProgressDialogListener extends BaseDialogListener implements CNDEProgressDialog.ProgressDialogListener {
        /**
         * The scan starts only once the connecting dialog is on screen. ret stays 35139859 when no
         * device is selected or the data fragment is not the Lollipop type. With dataFragment null
         * nothing starts at all and the dialog stays up until it is cancelled.
         */
        @Override
        public void onDialogShown(@Nullable final String dialogId, @NonNull final AlertDialog dialog) {

            if (dialogId.equals("BLE_ADVERTISE_CHECKING_TAG")) {

                // 処理なし

            } else if (dialogId.equals("BLE_SENSITIVITY_ADVERTISE_CONNECTING_TAG")) {

                // データフラグメントを確認
                if (dataFragment != null) {
                    int ret = 35139859;

                    SelectedDeviceInfo deviceInfo = ViewUtil.selectedDeviceInfo;
                    if (deviceInfo != null) {

                        BleDevice bleDevice = deviceInfo.device;
                        ret = 35139859;
                        if (dataFragment instanceof CNDEBleLollipopDataFragment) {
                            // Lollipop BLE：指定のデバイスのADVをチェックする
                            ret = ((CNDEBleLollipopDataFragment) dataFragment).startScanDevices(bleDevice, true);
                        }
                    }

                    // A started scan first cancels any older proximity timer, so only one
                    // ProximityTimeoutTask can fire, 45000 ms after the dialog appeared.
                    // onItemChanged type 0 cancels it when the device is seen, and onPause reports
                    // it as an adjustment error if it is still pending.
                    if (ret == 0) {
                        // 検出待ちタイムアウトタイマーを起動
                        CNMLACmnLog.outObjectMethod(2, CNDEBleSensitivitySettingGuideFragment.this,
                                "startTargetDeviceProximityTimer");
                        stopProximityTimer();
                        proximityTimer = new Timer();
                        proximityTimer.schedule(new ProximityTimeoutTask(CNDEBleSensitivitySettingGuideFragment.this),
                                45000L);
                    } else {
                        // 35139859 matches none of showErrorDialog's listed codes, so the
                        // no-connection alert appears. Its dismissal clears the selection and goes
                        // home.
                        showErrorDialog(35139859);
                    }
                }
            }
        }

        /**
         * Dismissal does nothing for either id, so closing the dialog through
         * dismissProgressDialog by itself stops no timer and no scan.
         */
        @Override
        public void onDialogDismissed(@Nullable final String dialogId, final int resultCode) {

            if (dialogId.equals("BLE_ADVERTISE_CHECKING_TAG")) {

                // 処理なし

            } else if (dialogId.equals("BLE_SENSITIVITY_ADVERTISE_CONNECTING_TAG")) {

                // 処理なし
            }
        }

        /**
         * Only a cancel of the connecting dialog has an effect. It stops the timers and the scan,
         * then clears the shared selection before going home, so handleErrorCode and the connect
         * retry find no device to act on afterwards.
         */
        @Override
        public void onDialogCancelled(@Nullable final String dialogId) {
            if (dialogId.equals("BLE_ADVERTISE_CHECKING_TAG")) {

                // 処理なし

            } else if (dialogId.equals("BLE_SENSITIVITY_ADVERTISE_CONNECTING_TAG")) {
                // キャンセル要求
                stopAllTimers();

                // ホーム画面に戻る
                ViewUtil.selectedDeviceInfo = null;
                ScreenRouter.instance.navigateTo(AppContextHolder.HOME_SCREEN);
            }
        }
    }

    /** プログレスダイアログ. */
    @Nullable
    public CNDEProgressDialog progressDialog = null;

    /** 選択されたBleDevice(ペアリング中に使用). */
    @Nullable
    public BleDevice targetDevice = null;
    /** キー交換タスク. */
    @Nullable
    public KeyExchangeTask keyExchangeTask = null;

    /**
     * Views are looked up through getActivity() once the activity exists, and any lookup may yield
     * null, which the visibility helpers and button setup check. The data fragment is attached
     * before anything else, so the scans started later in onResume and in the progress listener
     * can find it.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(2, this, "onActivityCreated");
        // Only a CNDEBleLollipopDataFragment found under this tag is kept. Anything else leaves
        // dataFragment null, and then no scan is ever started from this screen.
        attachDataFragment("BLE_SENSITIVITY_DATA");

        // タイトル設定
        titleLayout = (LinearLayout) getActivity().findViewById(R.id.sensitivitysetting_linear_title);
        titleImage = (ImageView) getActivity().findViewById(R.id.sensitivitysetting_img_title);

        // 中部画像設定
        infoImage = (ImageView) getActivity().findViewById(R.id.sensitivitysetting_img_info);

        // 下部ボタン設定
        cancelButton = (ImageView) getActivity().findViewById(R.id.sensitivitysetting_img_cancelButton);
        nextButton = (ImageView) getActivity().findViewById(R.id.sensitivitysetting_img_nextButton);
        helpButton = (ImageView) getActivity().findViewById(R.id.sensitivitysetting_img_showhelp);

        // ローディング設定
        waitLayout = (LinearLayout) getActivity().findViewById(R.id.sensitivitySetting_include_wait);

        // 説明テキスト設定
        explanationLayout = (LinearLayout) getActivity().findViewById(R.id.sensitivitysetting_linear_explanation);

        // デバイス名表示設定
        deviceNameText = (TextView) getActivity().findViewById(R.id.sensitivitysetting_text_devicename);

        // 各リソースの設定値変更
        if (titleImage != null) {
            ViewUtil.setImageResource(titleImage, R.drawable.ic_common_navibtn_back);
        }
        if (cancelButton != null) {
            ViewUtil.setBackgroundResource(cancelButton, R.drawable.d_common_selector_footer_btn);
        }
        if (nextButton != null) {
            ViewUtil.setBackgroundResource(nextButton, R.drawable.d_common_selector_footer_btn);
        }
        if (helpButton != null) {
            ViewUtil.setBackgroundResource(helpButton, R.drawable.d_common_list);
        }

        // 各クリックリスナー設定
        if (titleLayout != null) {
            titleLayout.setOnClickListener(this);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (helpButton != null) {
            helpButton.setOnClickListener(this);
        }

        // The selection is rebuilt only when arriving from BLE030. The globally selected device is
        // used if it is a BleDevice with a non-empty model name, and replace strips every
        // occurrence of the prefix string, not just a leading one. Arriving from BLE029 keeps the
        // existing selection, and arriving from any other screen clears it.
        if (ScreenRouter.instance.previousScreen == ScreenType.BLE030_BLE_CONNECTING) {
            BleDevice bleDevice = null;
            String productName = null;
            if (AppContextHolder.selectedDevice instanceof BleDevice) {
                bleDevice = (BleDevice) AppContextHolder.selectedDevice;
                productName = bleDevice.getModelName();
            }
            if (!CNMLJCmnUtil.isEmpty(productName)) {
                // デバイスが既に選択されている場合

                // 「Canon」という接頭辞が付いている場合には取り除く
                productName = productName.replace("Canon ", "");
                // デバイス選択
                ViewUtil.selectedDeviceInfo = new SelectedDeviceInfo(productName, bleDevice);
            } else {
                // A BLE030 arrival without a usable model name clears the selection. This screen
                // then shows only the wait view, and onResume starts a general scan.
                ViewUtil.selectedDeviceInfo = null;
            }
        } else if (ScreenRouter.instance.previousScreen != ScreenType.BLE029_BLE_CODE_GUIDE) {
            ViewUtil.selectedDeviceInfo = null;
        }

        // 画面表示前の初期設定
        SelectedDeviceInfo deviceInfo = ViewUtil.selectedDeviceInfo;

        // A selection with a product name goes through the key check here. One without a name gets
        // the wait view from the else branch and is handled by the product-name block below, so
        // for such a selection the key is never checked.
        if (deviceInfo != null && !CNMLJCmnUtil.isEmpty(deviceInfo.name)) {
            // キーの初回チェック
            final BleDevice device = deviceInfo.device;
            // indexOf matches by equals against the registered devices and returns -1 for an
            // unregistered printer, which leaves the selected device's own key untouched. A stored
            // non-null key is copied onto the selected device, and the key exchange is then
            // skipped.
            final List<CNMLDevice> deviceList = CNMLDeviceManager.getRegisteredDevices();
            int nListIndex = deviceList.indexOf(device);
            if (nListIndex > -1) {
                CNMLDevice devicePack = deviceList.get(nListIndex);
                if (devicePack instanceof BleDevice) {
                    String key = ((BleDevice) devicePack).getKey();
                    if (key != null) {
                        device.setKey(key);
                    }
                }
            }

            // Still without a key, the screen switches to the wait view, which also blocks taps
            // through mClickedFlg. A usable device name starts a connect in KEY_EXCHANGE stage,
            // whose result arrives in onConnectPeripheralFinish; an unusable name opens the
            // pairing dialog instead.
            if (device.getKey() == null) {
                setExplanationVisibility(View.INVISIBLE);   // テキスト非表示
                settingViewWait(View.VISIBLE);  // Waitページ表示

                // targetDevice is the device the pairing dialog names and reconnects with, and the
                // one that onDestroy releases.
                targetDevice = device;
                if (device.getDeviceName() != null && LocationPermissionUtil.isValidDeviceName(targetDevice.getDeviceName())) {
                    // デバイス名が取れている
                    BleConnectTask connectTask = new BleConnectTask(targetDevice,
                            BleConnectTask.BleConnectStatus.KEY_EXCHANGE);
                    connectTask.listener = CNDEBleSensitivitySettingGuideFragment.this;
                    int ret = connectTask.execute();
                    if (ret != 0) {
                        showErrorDialog(ret);
                    }
                } else {
                    // デバイス名が未定義
                    showPairingInductionDialog();
                }
            } else {
                // With a key already known, the name and explanation image are shown at once and
                // no connection is made. Without infoImage the screen cannot show them, so
                // 35139859 goes to the error dialog.
                if (infoImage != null) {
                    showDeviceName(deviceInfo.device);
                    // 電波強度調整説明画像を表示
                    ViewUtil.setImageResource(infoImage, R.drawable.img_adjustrssi_explanation);
                    setExplanationVisibility(View.VISIBLE);
                } else {
                    // エラー表示
                    showErrorDialog(35139859);
                }
            }
        } else {
            // No selection at all leaves only the wait view. onResume's general scan and the
            // runnables it posts take over from there.
            setExplanationVisibility(View.INVISIBLE);
            settingViewWait(View.VISIBLE);
        }

        // This block is the only path for a selection with an empty product name, and it runs
        // whether or not that device has a key.
        if (deviceInfo != null && CNMLJCmnUtil.isEmpty(deviceInfo.name)) {
            // 製品名が未取得の場合
            targetDevice = deviceInfo.device;
            // The name must be non-null and pass isValidDeviceName. Otherwise the device has not
            // been identified yet, and pairing is requested through the induction dialog.
            if (targetDevice != null && targetDevice.getDeviceName() != null && LocationPermissionUtil.isValidDeviceName(targetDevice.getDeviceName())) {
                // デバイス名が取れている
                BleConnectTask connectTask = new BleConnectTask(targetDevice,
                        BleConnectTask.BleConnectStatus.GET_PRODUCT_NAME);
                connectTask.listener = CNDEBleSensitivitySettingGuideFragment.this;
                int ret = connectTask.execute();
                if (ret != 0) {
                    showErrorDialog(ret);
                }
            } else {
                // デバイス名が未定義
                showPairingInductionDialog();
            }
        }
    }

    /**
     * The shared click flag makes back act once. The first call sets the flag, clears the
     * selection and goes home, while later calls made while the flag is still set only consume the
     * key. The method returns true in every case.
     */
    @Override
    public boolean onBackKey() {

        if (getClickedFlg()) {
            return true;
        }
        setClickedFlg(true);
        ViewUtil.selectedDeviceInfo = null;
        // ホーム画面へ戻る
        ScreenRouter.instance.navigateTo(AppContextHolder.HOME_SCREEN);

        return true;
    }

    /**
     * Taps are dropped while the click flag is set, and the wait view sets it too. The title is
     * handled before the flag is set, because onBackKey checks the flag itself and would return
     * without navigating if it were already set.
     */
    @Override
    public void onClick(final View v) {

        if (getClickedFlg()) {
            return;
        }

        // タイトル横（＜戻る）ボタン押下時の処理
        if (v.getId() == R.id.sensitivitysetting_linear_title) {
            onBackKey();
            return;
        }

        // Each branch below either keeps the flag set while a dialog or scan is pending, or clears
        // it again so the buttons respond.
        setClickedFlg(true);

        if (v.getId() == R.id.sensitivitysetting_img_nextButton) {
            // はいボタン押下
            isDeviceConnected = false;

            // Location is checked first, then BLE support and the adapter state. Each failure
            // shows an alert whose dismissal clears the click flag, and pressing OK opens the
            // matching system settings.
            if (!LocationPermissionUtil.isLocationEnabled()) {
                // ロケーションサービスがOFF
                showAlertDialog("COMMON_LOCATION_OFF_TAG", R.string.ms_DisableLocation,
                        R.string.gl_Ok, 0, true);
            } else {
                // コンテキストを取得
                Activity activity = getActivity();
                // isServiceEnabled stays false when there is no activity, no package manager, no
                // BLE feature or no adapter. Each of those cases therefore gets the Bluetooth-off
                // alert.
                boolean isServiceEnabled = false;
                if (activity != null) {
                    PackageManager pm = activity.getPackageManager();
                    if (pm != null) {
                        boolean isBleFeatureEnable = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                        if (isBleFeatureEnable) {
                            BluetoothManager btManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
                            BluetoothAdapter btAdapter = btManager.getAdapter();
                            if (btAdapter != null) {
                                isServiceEnabled = btAdapter.isEnabled();
                            }
                        }
                    }
                }
                if (!isServiceEnabled) {
                    // コンテキストを取得できなかったまたはBLEのフラグが取れなかったまたはBLE機能無効時
                    showAlertDialog("SELECT_DEVICE_BLE_OFF_TAG", R.string.ms_DisableBluetooth,
                            R.string.gl_Ok, 0, true);
                } else {
                    // The scan itself starts from ProgressDialogListener.onDialogShown once this
                    // dialog appears, not here.
                    final boolean isCancelable = true;
                    boolean isDone = showProgressDialog("BLE_SENSITIVITY_ADVERTISE_CONNECTING_TAG",
                            R.string.gl_DeviceConnectProcessing, R.string.gl_Cancel, isCancelable);

                    // showProgressDialog returns false when there is no fragment manager or a
                    // dialog with this tag already exists. The flag then drops back so the next
                    // tap works; on success it stays set while the scan runs.
                    setClickedFlg(isDone);
                }
            }

        } else if (v.getId() == R.id.sensitivitysetting_img_cancelButton) {
            // いいえボタン押下

            // ボタン連打対策
            setClickedFlg(false);

            // The flag is cleared first because onBackKey returns early whenever it is set.
            // Without this, the cancel button would do nothing.
            onBackKey();

        } else if (v.getId() == R.id.sensitivitysetting_img_showhelp) {
            // ヘルプボタン押下

            ViewUtil.openUrl(getActivity(), R.string.Common_AppHelpSiteUrl);

            // Opening the help page leaves this screen as it is, so the flag is released right
            // away.
            setClickedFlg(false);

        } else {
            setClickedFlg(false);
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        CNMLACmnLog.outObjectMethod(2, this, "onCreateView");
        return inflater.inflate(R.layout.ble001_sensitivity_setting_guide, container, false);
    }

    /**
     * Detaching the data fragment first removes this fragment as item listener, so scan events
     * stop reaching it. The target device's listener is cleared before release so the device no
     * longer points at a task of this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");

        attachDataFragment(null);

        if (targetDevice != null) {
            BleDevice bleDevice = targetDevice;
            bleDevice.listener = null;
            bleDevice.release();
            targetDevice = null;
        }


        // メモリの解放
        ViewUtil.releaseImage(titleImage);
        // Images are released for each view this fragment looked up except the title layout,
        // explanation layout and device name text, and references are then dropped so the
        // destroyed fragment keeps no views alive.
        ViewUtil.releaseImage(infoImage);
        ViewUtil.releaseImage(cancelButton);
        ViewUtil.releaseImage(nextButton);
        ViewUtil.releaseImage(helpButton);
        ViewUtil.releaseImage(waitLayout);

        // 参照を破棄
        titleImage = null;
        infoImage = null;
        cancelButton = null;
        nextButton = null;
        helpButton = null;
        waitLayout = null;

        pairingDialog = null;
        targetDevice = null;
    }

    /**
     * Pausing ends any detection in progress. The progress dialog closes if the advertise check or
     * the proximity wait was running, and an interrupted proximity wait is reported with the
     * adjustment error alert, whose dismissal does nothing further. These checks come before
     * stopAllTimers because it nulls the very timers they test.
     */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");

        if (pairingDialog != null && pairingDialog.getDialog() instanceof AlertDialog) {
            // ペアリング確認ダイアログ表示中の場合は「次へ」ボタンを無効化する.
            AlertDialog dialog = (AlertDialog) pairingDialog.getDialog();
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setEnabled(false);
            }
        }
        if (advertiseCheckTimer != null) {
            dismissProgressDialog();
        }

        if (proximityTimer != null) {
            dismissProgressDialog();
            showAlertDialog("SELECT_DEVICE_BLE_BAD_OFFSET_ERROR_TAG", R.string.ms_BLEAdjustRSSIError,
                    R.string.gl_Ok, 0, true);

        }
        // Also stops the pairing poll, so on resume onResume must start it again if the pairing
        // dialog is still set.
        stopAllTimers();
    }

    /**
     * The device-info dialog is closed first on every resume. With no selection, a general scan
     * starts with a null device and a DelayedCheckRunnable follows 2 s later. With a selection and
     * the pairing dialog still set, the pairing state is polled instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        CNMLACmnLog.outObjectMethod(2, this, "onResume");

        // デバイス情報取得中ダイアログを閉じる.
        dismissDialogFragment("BLE_DEVICE_INFO_GETTING_TAG");
        if (ViewUtil.selectedDeviceInfo == null) {
            // Without a Lollipop data fragment ret stays 35139859 and the no-connection alert
            // appears, which on dismissal goes home.
            int ret = 35139859;
            if (dataFragment instanceof CNDEBleLollipopDataFragment) {
                ret = ((CNDEBleLollipopDataFragment) dataFragment).startScanDevices(null, true);
            }
            // DelayedCheckRunnable runs on the main thread 2000 ms after the scan has started.
            if (ret == 0) {
                // 遅延チェック開始
                mainHandler.postDelayed(new DelayedCheckRunnable(this), 2000L);
            } else {
                showErrorDialog(35139859);
            }
        } else if (pairingDialog != null && !ScreenRouter.instance.isDialogShowing("BLE_ADVERTISE_ERROR_TAG")) {
            // ペアリングダイアログからBT設定を行う場合の対応
            // ペアリング確認タイマー開始
            CNMLACmnLog.outObjectInfo(2, this, "startCheckPairingTimer", "ペアリング確認タイマー[開始]");
            // The old timer is cancelled first, so repeated resumes never leave two
            // PairingCheckTask timers running.
            stopPairingCheckTimer();
            pairingCheckTimer = new Timer();
            // The first run is at 0 ms, then the task repeats every 500 ms until
            // stopPairingCheckTimer or stopAllTimers cancels it.
            pairingCheckTimer.schedule(new PairingCheckTask(this), 0L, 500L);
        }
    }

    /**
     * ペアリング確認タイマー停止.
     */
    public final void stopPairingCheckTimer() {
        CNMLACmnLog.outObjectInfo(2, this, "stopCheckPairingTimer", "ペアリング確認タイマー[停止]");
        // Does nothing when no timer is running, so stopAllTimers and onResume can call it
        // unconditionally.
        if (pairingCheckTimer != null) {
            pairingCheckTimer.cancel();
            pairingCheckTimer = null;
        }
    }

    /**
     * Wait画面の表示/非表示を設定する.
     *
     * @param flag 表示状態
     */
    public final void settingViewWait(final int flag) {
        CNMLACmnLog.outObjectMethod(2, this, "settingViewWait");
        // The change is posted to the main looper, so callers on any thread may use it, and it
        // takes effect after the current main-thread work finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (waitLayout != null) {
                    // The wait view doubles as a tap lock. Showing it sets mClickedFlg so onClick
                    // and onBackKey ignore input, and hiding it clears the flag. If waitLayout is
                    // gone, neither the flag nor the view changes.
                    if (flag == View.VISIBLE) {
                        // 操作不可状態に設定
                        mClickedFlg = true;
                    } else {
                        // 操作可能状態に設定
                        mClickedFlg = false;
                    }
                    // 指定された表示/非表示にする
                    waitLayout.setVisibility(flag);
                }
            }
        });
    }

    /**
     * 説明画像/テキスト領域表示設定用ヘルパーメソッド.
     *
     * @param flag 表示状態
     */
    public final void setExplanationVisibility(final int flag) {
        CNMLACmnLog.outObjectMethod(2, this, "settingViewExplanation");
        // Posted through the same handler as settingViewWait, so a hide and a show issued in that
        // order also run in that order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (explanationLayout != null) {
                    explanationLayout.setVisibility(flag);
                }
            }
        });
    }

    /**
     * デバイス名を表示する.
     *
     * @param device デバイス
     */
    public final void showDeviceName(@NonNull final BleDevice device) {
        // Concatenates the title string and the device name. For example, a title "Device: " and
        // the name "P1" give "Device: P1", and a null name appends the text "null".
        String text = getString(R.string.gl_BLEAdjustRSSIDeviceTitle) + device.getDeviceName();
        if (deviceNameText != null) {
            deviceNameText.setText(text);
        }
    }

    /**
     * GetProductNameコールバック.
     *
     * @param task        タスク
     * @param productName productName
     * @param resultCode  レスポンス
     */
    @Override
    public void onProductNameFinished(@NonNull final GetProductNameTask task,
                                      @Nullable final String productName,
                                      final int resultCode) {
        // Failures go straight to handleErrorCode, which disconnects and later shows the error.
        // Success is posted to the main thread, where a non-empty name replaces the selection with
        // a new SelectedDeviceInfo for the same device. handleErrorCode(0) then disconnects, and
        // onDisconnectFinish shows the explanation because lastResultCode is 0.
        CNMLACmnLog.outObjectMethod(3, this, "bleGetProductFinishNotify", "resultCode:" + resultCode);
        if (resultCode != 0) {
            handleErrorCode(resultCode);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SelectedDeviceInfo deviceInfo = ViewUtil.selectedDeviceInfo;
                    // An empty name, a lost selection or a missing image view becomes code
                    // 35139859. After the disconnect, that code ends in the no-connection alert
                    // and a return home.
                    if (!CNMLJCmnUtil.isEmpty(productName) && deviceInfo != null && infoImage != null) {

                        ViewUtil.selectedDeviceInfo = new SelectedDeviceInfo(productName, deviceInfo.device);
                        showDeviceName(deviceInfo.device);
                        // 電波強度調整説明画像を表示
                        ViewUtil.setImageResource(infoImage, R.drawable.img_adjustrssi_explanation);

                        handleErrorCode(resultCode);
                    } else {
                        handleErrorCode(35139859);
                    }
                }
            });
        }
    }

    /**
     * Key exchangeコールバック.
     *
     * @param task       task
     * @param resultCode レスポンス
     */
    @Override
    public void onKeyExchangeFinished(@NonNull final KeyExchangeTask task,
            final int resultCode) {
        // Unlike the product-name path, success does not replace the selection. It only shows the
        // name and the explanation image, then disconnects through handleErrorCode(0) so the
        // explanation becomes visible in onDisconnectFinish.
        CNMLACmnLog.outObjectMethod(3, this, "bleKeyExchangeFinishNotify", "resultCode:" + resultCode);
        if (resultCode != 0) {
            handleErrorCode(resultCode);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SelectedDeviceInfo deviceInfo = ViewUtil.selectedDeviceInfo;
                    // A lost selection or a missing image view is turned into 35139859 and follows
                    // the error flow.
                    if (deviceInfo != null && infoImage != null) {
                        showDeviceName(deviceInfo.device);
                        // 電波強度調整説明画像を表示.
                        ViewUtil.setImageResource(infoImage, R.drawable.img_adjustrssi_explanation);
                        handleErrorCode(resultCode);
                    } else {
                        handleErrorCode(35139859);
                    }
                }
            });
        }

    }

    /**
     * PairingDialog用OK / Cancelリスナー.
     */
    public class NameDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {

        /**
         * ボタン押下時の処理.
         *
         * @param dialogId   ダイアログID
         * @param resultCode 押されたボタン
         */
        @Override
        public void onDialogDismissed(@Nullable final String dialogId, final int resultCode) {
            // Any button other than the positive one is routed as 35128064. handleErrorCode first
            // disconnects, then showErrorDialog turns that code into clearing the selection and
            // going home.
            if (resultCode != 1) {
                // Positive以外の場合は終了.
                handleErrorCode(35128064);
                return;
            }

            // キー交換処理を開始する.
            int errorCode = 35139859;
            // The exchange resumes only when keyExchangeTask holds a key. Without one, errorCode
            // stays 35139859 and goes to the error flow.
            if (keyExchangeTask != null && keyExchangeTask.key != null) {
                errorCode = keyExchangeTask.keyExchanger.startExchange(keyExchangeTask.key);
            }

            // キー交換エラーの場合はエラー処理へ
            if (errorCode != 0) {
                handleErrorCode(errorCode);
            }
        }

        /**
         * ダイアログ表示.
         *
         * @param dialogId ダイアログID
         * @param dialog   ダイアログ
         */
        @Override
        public void onDialogShown(@Nullable final String dialogId, @NonNull final AlertDialog dialog) {
        }
    }

    /**
     * エラーハンドラ.
     *
     * @param resultCode レスポンス
     */
    public final void handleErrorCode(final int resultCode) {

        // lastResultCode is recorded before anything else, because onDisconnectFinish reads it
        // after the disconnect to decide between the explanation and an error dialog.
        int ret = 35139859;
        lastResultCode = resultCode;

        // Result 0 and every other code except 35139862 both start a disconnect; they differ only
        // in what is shown if it cannot start. 35139862 skips the disconnect and shows its alert
        // directly.
        if (resultCode == 0) {

            SelectedDeviceInfo deviceInfo = ViewUtil.selectedDeviceInfo;
            if (deviceInfo != null) {
                BleDisconnectTask disconnectTask = new BleDisconnectTask(deviceInfo.device);
                disconnectTask.listener = CNDEBleSensitivitySettingGuideFragment.this;
                ret = disconnectTask.execute();
            }

            // A disconnect that did not start leaves nothing to call onDisconnectFinish, so the
            // explanation is shown here instead. With no selection, ret stays 35139859 and this
            // branch is taken as well.
            if (ret != 0) {
                // 切断処理に失敗した場合は説明を表示する
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        settingViewWait(View.INVISIBLE);
                        setExplanationVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (35139862 == resultCode) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(resultCode);
                }
            });
        } else {
            // エラー通知および各エラー復帰処理

            SelectedDeviceInfo deviceInfo = ViewUtil.selectedDeviceInfo;
            if (deviceInfo != null) {
                BleDisconnectTask disconnectTask = new BleDisconnectTask(deviceInfo.device);
                disconnectTask.listener = CNDEBleSensitivitySettingGuideFragment.this;
                ret = disconnectTask.execute();
            }

            // lastResultCode is read when the runnable runs, so a later handleErrorCode call made
            // before then changes which error appears.
            if (ret != 0) {
                // 切断処理に失敗した場合はエラー通知を出す
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(lastResultCode);
                    }
                });
            }
        }
    }
    /**
     * アドバタイズエラーダイアログ表示.
     */
    public static void showAdvertiseErrorDialog(final CNDEBleSensitivitySettingGuideFragment ref) {
        // Static, so it works from a fragment reference passed in. The fragment-manager tag check
        // keeps a second advertise error dialog from being added while one exists.
        FragmentManager   manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null) {
            if (manager.findFragmentByTag("BLE_ADVERTISE_ERROR_TAG") == null) {
                int messageId = R.string.ms_BleAdvertiseError;
                // SDK_INT above O_MR1 means API level 28 or later, which gets the separate
                // message.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    // P以降のAndroidOSの場合
                    messageId = R.string.ms_BleAdvertiseErrorForPie;
                }
                // ref.new AlertDialogListener() builds the inner listener bound to ref, since a
                // static method has no enclosing instance of its own.
                CNDEAlertDialog newFragment = CNDEAlertDialog.newInstanceById(
                        ref.new AlertDialogListener(), messageId, R.string.gl_Ok,
                        R.string.gl_Cancel, true);
                // Once it shows, AlertDialogListener.onDialogShown closes the progress dialog.
                // Dismissing with OK opens Bluetooth settings and leaves the click flag as it is.
                newFragment.addFragmentAllowingStateLoss(manager, "BLE_ADVERTISE_ERROR_TAG");
            }
        }
    }

    /**
     * アドバタイズ監視タイマー停止.
     */
    public final void stopAdvertiseCheckTimer() {
        CNMLACmnLog.outObjectInfo(2, this, "stopCheckAdvertiseTimer",
                "ADV検出タイマー[停止]");
        // The count resets even when no timer is running, so the next advertise check always
        // counts from zero.
        advertiseCheckCount = 0;
        if (advertiseCheckTimer != null) {
            advertiseCheckTimer.cancel();
            advertiseCheckTimer = null;
        }
    }

    /**
     * DataFragment連携.
     *
     * @param dataFragmentTag データフラグメントタグ
     */
    public final void attachDataFragment(@Nullable final String dataFragmentTag) {
        // データフラグメント設定
        if (dataFragmentTag != null) {
            // Attaching registers this fragment as item listener on the data fragment. A
            // non-Lollipop fragment under the tag leaves the current dataFragment untouched and
            // registers nothing.
            CNMLBaseDataFragment dataFragmentTmp = ScreenRouter.instance.findDataFragment(dataFragmentTag);
            if (dataFragmentTmp instanceof CNDEBleLollipopDataFragment) {
                dataFragment = dataFragmentTmp;
                dataFragment.addListener(this);
            }
        } else {
            // Detaching with a null tag removes the listener before the reference is dropped, so
            // no later onItemChanged reaches this fragment.
            if (dataFragment != null) {
                dataFragment.removeListener(this);
                dataFragment = null;
            }
        }
    }

    /**
     * Keyexchange,GetProductNameコールバック.
     *
     * @param bleConnectTask   コールバックが返ってきた時の出発点
     * @param bleConnectStatus タスクの状態遷移
     * @param resultCode       レスポンス
     */
    @Override
    public void onConnectPeripheralFinish(@NonNull final BleConnectTask bleConnectTask,
                                     @NonNull final BleConnectTask.BleConnectStatus bleConnectStatus,
                                     final int resultCode) {
        // Result 35139863 triggers one more connect attempt in the same stage, using
        // execute(false). A failed retry shows the error returned by the retry, in either
        // stage.
        if (35139863 == resultCode) {

            CNMLACmnLog.outObjectInfo(3, this, "bleConnectPeripheralFinishNotify", "デバイス接続を再度試行.");

            // The retry is posted to the main thread and reconnects the device in
            // selectedDeviceInfo, not the finished task's device. With no selection, the retry is
            // skipped and 35139859 is shown.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int errorCode = 35139859;
                    SelectedDeviceInfo deviceInfo = ViewUtil.selectedDeviceInfo;
                    if (deviceInfo != null) {
                        BleConnectTask connectTask = new BleConnectTask(deviceInfo.device, bleConnectStatus);
                        connectTask.listener = CNDEBleSensitivitySettingGuideFragment.this;
                        errorCode = connectTask.execute(false);
                    }

                    if (errorCode != 0) {
                        showErrorDialog(errorCode);
                    }
                }
            });

        } else if (BleConnectTask.BleConnectStatus.GET_PRODUCT_NAME == bleConnectStatus) {
            // A failed connect is shown directly without a disconnect, unlike results routed
            // through handleErrorCode.
            if (resultCode != 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(resultCode);
                    }
                });
            } else {
                int ret = 35139859;

                final SelectedDeviceInfo deviceInfo = ViewUtil.selectedDeviceInfo;

                if (deviceInfo != null) {
                    // 接続成功かつモデル名取得
                    BleDevice bleDevice = deviceInfo.device;
                    // The product-name task becomes the device's response listener before the
                    // command is sent, so a handler is already in place when the response arrives.
                    // The result returns through onProductNameFinished.
                    final GetProductNameTask getProductNameTask = new GetProductNameTask(bleDevice);
                    getProductNameTask.listener = CNDEBleSensitivitySettingGuideFragment.this;
                    // ResponseHandler is an inner class of the task, so it is created with
                    // getProductNameTask.new and is bound to that task.
                    bleDevice.listener = getProductNameTask.new ResponseHandler();
                    CNMLACmnLog.outObjectMethod(2, bleDevice, "requestGetProductName");
                    BleConnection connection = bleDevice.connection;
                    if (connection != null) {
                        BleGattClient gattClient = connection.gattClient;
                        if (gattClient != null) {
                            gattClient.command = GattCommand.GET_PRODUCT_NAME;
                            // Sends through the static currentGatt. With no GATT the result is
                            // 35139860, and a missing connection or client leaves 35139859; both
                            // reach handleErrorCode.
                            BluetoothGatt gatt = BleGattClient.currentGatt;
                            ret = gatt != null ? gattClient.sendCommand(gatt) : 35139860;
                        }
                    }
                }
                // Copied into a final local because the anonymous Runnable below can only capture
                // effectively final variables.
                final int finalRet = ret;

                // エラーは中身を見てエラーフローに進む
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only failures are handled here. A command that was sent waits for the
                        // task's own callback.
                        if (finalRet != 0) {
                            handleErrorCode(finalRet);
                        }

                    }
                });

            }
        } else if (BleConnectTask.BleConnectStatus.KEY_EXCHANGE == bleConnectStatus) {
            if (resultCode != 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(resultCode);
                    }
                });
            } else {
                int ret = 35139859;

                SelectedDeviceInfo deviceInfo = ViewUtil.selectedDeviceInfo;
                if (deviceInfo != null) {
                    BleDevice bleDevice = deviceInfo.device;
                    // Kept in the field because NameDialogListener later reads its key and
                    // keyExchanger to resume the exchange. The response handler is attached to the
                    // device before the request goes out.
                    keyExchangeTask = new KeyExchangeTask(bleDevice);
                    keyExchangeTask.listener = CNDEBleSensitivitySettingGuideFragment.this;
                    bleDevice.listener = keyExchangeTask.new ResponseHandler();
                    String key = bleDevice.getKey();
                    keyExchangeTask.key = key;
                    // A device without a key asks for a new one, and a device with a key starts
                    // the exchange with it. Either way, a non-zero return goes to handleErrorCode.
                    ret = key == null ? keyExchangeTask.keyExchanger.requestNewKey()
                            : keyExchangeTask.keyExchanger.startExchange(key);
                }
                final int finalRet = ret;

                // エラーは中身を見てエラーフローに進む
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalRet != 0) {
                            handleErrorCode(finalRet);
                        }

                    }
                });
            }
        }
    }


    @Override
    public ScreenType getFragmentType() {
        return ScreenType.BLE001_SENSITIVITY_SETTING_GUIDE;
    }

    /**
     * プログレスダイアログ表示処理.
     *
     * @param tag        タグ
     * @param messageId  メッセージID
     * @param positiveId ポジティブID
     * @param cancelable ダイアログ外タップで消えるようにする(true),消えないようにする(false)
     * @return 結果
     */
    public final boolean showProgressDialog(@Nullable final String tag, final int messageId, final int positiveId, final boolean cancelable) {

        // Returns true only when a new dialog was added. A missing fragment manager or an existing
        // dialog with the same tag gives false and changes nothing. progressDialog is replaced
        // only on success, so dismissProgressDialog closes the latest one.
        CNMLACmnLog.outObjectInfo(2, this, "showProgress", "[GATT]showProgress");

        boolean result = false;
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null) {
            // A positiveId of 0 leaves the button text null. Every dialog gets a fresh
            // ProgressDialogListener bound to this fragment.
            if (manager.findFragmentByTag(tag) == null) {
                final boolean indeterminate = true;

                String positiveText = null;
                if (positiveId != 0) {
                    positiveText = getString(positiveId);
                }
                progressDialog = CNDEProgressDialog.newInstance(new ProgressDialogListener(),
                        null, getString(messageId),
                        positiveText, 100, indeterminate, cancelable);

                // Transactionを生成して表示
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(progressDialog, tag);

                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, where commit would throw.
                ft.commitAllowingStateLoss();

                // ここまでフラグメント呼び出し成功かどうか
                result = true;
            }
        }
        return result;
    }

    /**
     * プログレスダイアログを閉じる処理.
     *
     * @return 結果
     */
    public final boolean dismissProgressDialog() {
        CNMLACmnLog.outObjectInfo(2, this, "closeProgress", "[GATT]closeProgress");

        // Closes the underlying Dialog directly, then drops the reference. It returns true in
        // every case, including when nothing was showing.
        if (progressDialog != null) {
            // フラグメント終了要求

            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }

            progressDialog = null;
        }

        return true;
    }

    /**
     * ペアリング誘導ダイアログを表示する.
     */
    public final void showPairingInductionDialog() {
        // ダイアログが表示中かチェック
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        // Returns early when there is no fragment manager or the tag is already present, so this
        // method never adds a second pairing dialog. In those cases pairingDialog keeps its
        // current value.
        if (fragmentManager == null) {
            // フラグメントマネージャーが取れない場合
            return;
        } else if (fragmentManager.findFragmentByTag("BLE_PAIRING_INDUCTION_TAG") != null) {
            // ダイアログが表示中の場合
            return;
        }

        // 表示したいダイアログを生成
        pairingDialog = CNDECustomDialog.newInstanceById(new PairingDialogListener(), R.string.gl_PairingSetting, 0,
                R.string.gl_Next, R.string.gl_Cancel,  R.layout.ble_pairing_induction_dialog, true);


        // 表示
        pairingDialog.addFragmentAllowingStateLoss(fragmentManager, "BLE_PAIRING_INDUCTION_TAG");
    }

    /**
     * エラーダイアログを表示する.
     *
     * @param errorCode エラーコード
     */
    public final void showErrorDialog(final int errorCode) {
        // Activity
        Activity curActivity = getActivity();
        // The activity's wait overlay is hidden first, for every code, including the one that only
        // goes home.
        if (curActivity instanceof MainActivity) {
            // プログレスを閉じる.
            ((MainActivity) curActivity).setWaitVisibility(View.GONE);
        }
        // 35128064 shows no alert. The selection is cleared and the screen returns home.
        if (errorCode == 35128064) {
            ViewUtil.selectedDeviceInfo = null;
            ScreenRouter.instance.navigateTo(AppContextHolder.HOME_SCREEN);
            return;
        }

        int posMsg;
        String dialogId;
        // Each code maps to a message and a dialog tag. None of these tags has its own branch in
        // AlertDialogListener.onDialogDismissed, so dismissing any of them clears the selection
        // and goes home.
        if (errorCode == 35139840) {
            //BLE機能無効エラー
            posMsg = R.string.ms_DisableBluetooth;
            dialogId = "BLE_OFF_TAG";
        } else if (errorCode == 35128065
                || errorCode == 35128066
                || errorCode == 35128067) {
            //ログイン不可エラー
            posMsg = R.string.ms_DeviceLoginError;
            dialogId = "BLE_LOGIN_UNAVAILABLE";
        } else if (errorCode == 35139845) {
            //ユーザー認証エラー
            posMsg = R.string.ms_DeviceAuthenticationError;
            dialogId = "BLE_LOGIN_USER_INFO_ERROR";
        } else if (errorCode == 35139846) {
            //権限エラー
            posMsg = R.string.ms_DevicePermissionError;
            dialogId = "BLE_PERMISSION_ERROR";
        } else if (errorCode == 35139849) {
            //ダイレクト接続　他のユーザーが接続済みの為起動不可エラー
            posMsg = R.string.ms_DirectConnectionOtherUserUsedError;
            dialogId = "BLE_OTHER_USER_USED_ERROR";
        } else if (errorCode == 35139857) {
            //接続台数制限エラー
            posMsg = R.string.ms_DirectConnectionMaxError;
            dialogId = "BLE_CONNECTIONS_LIMIT_ERROR";
        } else if (errorCode == 35139856) {
            //他のユーザーが接続済みの為ダイレクト接続終了不可エラー
            posMsg = R.string.ms_EndDirectConnectionOtherUserUsed;
            dialogId = "BLE_CANNOT_STOP_DIRECT_AP_ERROR";
        } else {
            // Any other code, including 35139859 and 35139860, gets the no-connection message.
            posMsg = R.string.ms_DeviceStatus_NoConnection;
            dialogId = "SELECT_DEVICE_NO_CONNECTION_ERROR_TAG";
        }

        // negBtn 0 gives an alert with only OK. showAlertDialog skips a tag that is already
        // showing, so repeated errors of one kind appear once.
        showAlertDialog(dialogId, posMsg, R.string.gl_Ok, 0, true);
    }

    /**
     * Alertダイアログを表示する.
     *
     * @param dialogId   ダイアログID
     * @param posMsg     メッセージID
     * @param posBtn     ポジティブボタン
     * @param negBtn     ネガティブボタン
     * @param cancelable Cancelを可能にする場合（true）
     */
    public final void showAlertDialog(@NonNull final String dialogId, final int posMsg,
            final int posBtn, final int negBtn, final boolean cancelable) {

        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null) {
            // While a dialog with this id exists, further calls do nothing. DialogShower performs
            // the actual add.
            if (manager.findFragmentByTag(dialogId) == null) {
                CNDEAlertDialog newFragment = CNDEAlertDialog.newInstanceById(new AlertDialogListener(), posMsg,
                        posBtn, negBtn, cancelable);
                DialogShower.show(manager, newFragment, dialogId);
            }
        }
    }

    /**
     * AlertDialog用OK / Cancelリスナー.
     */
    public class AlertDialogListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        /**
         * The advertise error closes the progress dialog. The location and Bluetooth-off alerts
         * change nothing. Any other alert stops the scan and hides the wait view, which also
         * clears the click flag.
         */
        @Override
        public void onDialogShown(@Nullable final String dialogId, @NonNull final AlertDialog dialog) {
            if (dialogId.equals("BLE_ADVERTISE_ERROR_TAG")) {
                dismissProgressDialog();
            } else if (dialogId.equals("COMMON_LOCATION_OFF_TAG")
                || dialogId.equals("SELECT_DEVICE_BLE_OFF_TAG")) {
            } else {
                if (dataFragment instanceof CNDEBleLollipopDataFragment) {
                    ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
                }
                CNDEBleSensitivitySettingGuideFragment.this.settingViewWait(View.INVISIBLE);
            }
        }

        /**
         * Most branches clear the click flag so the buttons respond again. The advertise error and
         * adjustment error branches leave the flag as it is.
         */
        @Override
        public void onDialogDismissed(@Nullable final String dialogId, final int resultCode) {
            if (dialogId == null) {
                setClickedFlg(false);
                return;
            }

            if (dialogId.equals("COMMON_LOCATION_OFF_TAG")) {
                if (resultCode == 1) {
                    // OK
                    // 設定ロケ画面へ
                    LocationPermissionUtil.openLocationSettings(getActivity());
                }

                setClickedFlg(false);

            } else if (dialogId.equals("SELECT_DEVICE_BLE_OFF_TAG")) {
                if (resultCode == 1) {
                    // OK
                    // 設定画面へ
                    LocationPermissionUtil.openBluetoothSettings(getActivity());
                }

                setClickedFlg(false);

            } else if (dialogId.equals("BLE_ADVERTISE_ERROR_TAG")) {
                if (resultCode == 1) {
                    // OK
                    // 設定画面へ
                    LocationPermissionUtil.openBluetoothSettings(getActivity());

                }
            } else if (dialogId.equals("SELECT_DEVICE_NOT_NEAR_ERROR_TAG")) {
                // The not-near alert goes home only when no device is selected. With a selection,
                // the screen stays where it is.
                if (ViewUtil.selectedDeviceInfo == null) {
                    // ホーム画面へ戻る
                    ScreenRouter.instance.navigateTo(AppContextHolder.HOME_SCREEN);

                }
                setClickedFlg(false);
            } else if (dialogId.equals("SELECT_DEVICE_BLE_BAD_OFFSET_ERROR_TAG")) {

            } else {
                // ホーム画面へ
                ViewUtil.selectedDeviceInfo = null;
                // Every tag without its own branch here, which includes all tags from
                // showErrorDialog, clears the selection and goes home.
                ScreenRouter.instance.navigateTo(AppContextHolder.HOME_SCREEN);

                setClickedFlg(false);
            }
        }
    }

    @Override
    public void onItemChanged(final CNMLBaseDataFragment fragment,
                              final int type,
                              final Object object,
                              final int req) {
        // The object is cast before the type is examined, so each event must carry a CNMLDevice or
        // null. All events are ignored while advertiseCheckTimer exists.
        CNMLDevice device = (CNMLDevice) object;

        CNMLACmnLog.outObjectMethod (2, this, "dataFragmentReceiverNotify");
        //advertise定期チェック時は動かさない
        if(advertiseCheckTimer == null){
            // Type 0 means the matching device was seen. The flag is set under this fragment's
            // lock, the 45-second timeout is cancelled, the connection is reset and the scan
            // stops, all before DeviceConnectedRunnable runs on the main thread.
            if (type == 0) {
                // 取得ADVに対応するデバイスが存在する場合
                synchronized (this) {
                    isDeviceConnected = true;
                }

                stopProximityTimer();

                // デバイス接続をやり直す.
                if (device instanceof BleDevice) {
                    BleDevice bleDevice = (BleDevice) device;
                    bleDevice.resetConnection();
                }

                // スキャンはここまで
                if (dataFragment instanceof CNDEBleLollipopDataFragment) {
                    ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
                }

                mainHandler.post(new DeviceConnectedRunnable(this, device));
            } else if (type == 1) {

                // 最も近いデバイス取得要求
                BleDevice nearestDevice = null;
                // The nearest device is the one with the highest rssi, and ties keep the earlier
                // one. For example, rssi values -70, -55, -55 pick the first -55 device. An empty
                // list gives null.
                if (dataFragment != null) {
                    if (dataFragment instanceof CNDEBleLollipopDataFragment) {
                        CNDEBleLollipopDataFragment lollipopDataFragment =
                                ((CNDEBleLollipopDataFragment) dataFragment);
                        // The raw double cast treats the data fragment's list as holding BleDevice
                        // elements.
                        for (BleDevice bleDevice : (ArrayList<BleDevice>) (ArrayList) lollipopDataFragment.getDeviceList()) {
                            if (nearestDevice == null) {
                                nearestDevice = bleDevice;
                            } else if (nearestDevice.rssi < bleDevice.rssi) {
                                nearestDevice = bleDevice;
                            }
                        }
                        CNMLACmnLog.outObjectInfo(2, lollipopDataFragment, "getNearestDevice", "nearDevice = " + nearestDevice);
                    }

                    // Posted whenever a data fragment exists. A non-Lollipop data fragment
                    // therefore posts NearestDeviceRunnable with null.
                    mainHandler.post(new NearestDeviceRunnable(this, nearestDevice));
                }
            } else if (fragment instanceof CNDEBleLollipopDataFragment
                    && type == 3) {
                stopAllTimers();

                // Type 3 is only honoured from the Lollipop data fragment, which sends it when the
                // scan fails. All timers and the scan stop before the failure is shown.
                mainHandler.post(new DeviceNotifyRunnable(this));

            }
        }
    }

    /**
     * 近接監視タイマー停止.
     */
    public final void stopProximityTimer() {
        // A cancelled Timer cannot be scheduled again, so callers create a new one each time and
        // the reference is cleared here.
        if (proximityTimer != null) {
            proximityTimer.cancel();
            proximityTimer = null;
        }
    }

    /**
     * タイマー全部停止.
     */
    public final void stopAllTimers() {
        // Called on pause, on pairing-dialog dismissal, on a cancel of the connecting dialog and
        // on a type 3 scan failure. The scan is stopped only for the Lollipop data fragment.
        stopPairingCheckTimer();
        stopAdvertiseCheckTimer();
        stopProximityTimer();
        if (dataFragment instanceof CNDEBleLollipopDataFragment) {
            ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
        }
    }

    /**
     * 切断完了コールバック.
     *
     * @param task       切断タスク
     * @param resultCode レスポンス
     */
    @Override
    public void onDisconnectFinish(@NonNull final BleDisconnectTask task,
            final int resultCode) {

        // ダイアログ表示
        if (lastResultCode == 0) {
            // The disconnect's own resultCode is ignored, and lastResultCode from handleErrorCode
            // decides what follows. With 0, the wait view is hidden and the explanation shown,
            // both through posted helpers. Any other value is shown as an error; for example,
            // 35128064 sends the screen home.
            settingViewWait(View.INVISIBLE);
            setExplanationVisibility(View.VISIBLE);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // lastResultCode is read when the runnable runs, not when it is posted.
                    showErrorDialog(lastResultCode);
                }
            });
        }

    }


}
