/*
 * Drives the screen that walks the user through adjusting BLE login sensitivity for a device
 * chosen on an earlier screen and read from ViewUtil.selectedDeviceInfo. Pressing OK checks that
 * location and Bluetooth are on, then adds a cancellable progress dialog; only once that dialog is
 * shown does the scan start through the CNDEBleLoginDataFragment, along with a 45-second timer.
 * The data fragment reports back through onItemChanged, which stops the timer and the scan and
 * posts the follow-up task to the main-thread handler. The shared clicked flag blocks repeated
 * taps until a dialog result or navigation clears it, and every exit path clears the selected
 * device and routes to the main screen.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLoginDataFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import bledevice.BleDevice;

import util.ViewUtil;

import blestatus.BleDeviceStatus;

import l7.ScreenRouter.ScreenType;

import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import dialoglistener.BaseDialogListener;

import l7.ScreenRouter;

import n7.DialogShower;
import n7.SelectedDeviceInfo;
import n7.SettingExplanationTask;
import n7.ProximityTimeoutTask3;
import n7.DeviceReceivedTask;
import n7.ConnectionFailedTask2;

import v4.LocationPermissionUtil;

/**
 * 画面で定義されているイベントを処理する.<br>
 * 各UI Thread上での処理はここに定義され処理される.<br>
 */
public class CNDEBleLoginSensitivitySettingGuideFragment extends CNDEBaseFragment
    implements View.OnClickListener, CNMLBaseDataFragment.ItemListener {
    public static final int NO_RESULT = 0;
    /**
     * 戻るタイトル.
     */
    @Nullable
    public LinearLayout titleLayout = null;
    /**
     * 戻るボタン.
     */
    @Nullable
    public ImageView backImage = null;
    /**
     * ヘルプボタン.
     */
    @Nullable
    public ImageView helpImage = null;
    /**
     * デバイス名表示.
     */
    @Nullable
    public TextView deviceNameText = null;
    /**
     * 説明画像エリア.
     */
    @Nullable
    public LinearLayout explanationLayout = null;
    /**
     * 説明画像.
     */
    @Nullable
    public ImageView infoImage = null;
    /**
     * キャンセルボタン.
     */
    @Nullable
    public ImageView cancelButton = null;
    /**
     * OKボタン.
     */
    @Nullable
    public ImageView okButton = null;
    /**
     * データフラグメント.
     */
    @Nullable
    public CNMLBaseDataFragment dataFragment = null;
    /**
     * ハンドラ.
     */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * タイマー.
     */
    @Nullable
    public Timer timer = null;
    /**
     * 接続完了が完了したかどうか.(排他用).
     */
    public boolean connected = false;

    /**
     * リザルトリスナ.
     */
    public class AlertResultListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        /**
         * Runs whenever an alert from this screen appears, so any scan in progress is stopped and
         * the progress dialog is closed before the user reads the message.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
            // The location-off and Bluetooth-off alerts are raised in onClick before any progress
            // dialog or scan exists, so there is nothing to stop for them.
            if (tag.equals("COMMON_LOCATION_OFF_TAG") ||
                tag.equals("SELECT_DEVICE_BLE_OFF_TAG")) {
                return;
            }

            // BLEスキャン中止
            CNMLBaseDataFragment fragment = dataFragment;
            if (fragment instanceof CNDEBleLoginDataFragment) {
                CNDEBleLoginDataFragment staFragment =
                    (CNDEBleLoginDataFragment) fragment;
                staFragment.stopScanDevices();
            }
            closeProgress();
        }

        @Override
        public void onDialogDismissed(String tag, int resultId) {
            // A null tag only re-enables clicks; none of the named branches below can match it.
            if (tag == null) {
                CNDEBleLoginSensitivitySettingGuideFragment.this.setClickedFlg(false);
                return;
            }
            if (tag.equals("COMMON_LOCATION_OFF_TAG")) {
                // Result id 1 opens the system location settings. Any other result just clears the
                // clicked flag so OK can be pressed again once location is on.
                if (resultId == 1) {
                    LocationPermissionUtil.openLocationSettings(
                        CNDEBleLoginSensitivitySettingGuideFragment.this.getActivity());
                }
                CNDEBleLoginSensitivitySettingGuideFragment.this.setClickedFlg(false);
            } else if (tag.equals("SELECT_DEVICE_BLE_OFF_TAG")) {
                if (resultId == 1) {
                    LocationPermissionUtil.openBluetoothSettings(
                        CNDEBleLoginSensitivitySettingGuideFragment.this.getActivity());
                }
                CNDEBleLoginSensitivitySettingGuideFragment.this.setClickedFlg(false);
            } else if (tag.equals("SELECT_DEVICE_BLE_SENSITIVITY_SETTING_SUCCESS")) {
                // 選択デバイス情報を削除
                ViewUtil.selectedDeviceInfo = null;
                ScreenRouter.appStateHolder.setScreen(
                        ScreenType.CMS003_MAIN_SCREEN);
            } else {
                // 選択デバイス情報を削除
                ViewUtil.selectedDeviceInfo = null;
                ScreenRouter.appStateHolder.setScreen(
                        ScreenType.CMS003_MAIN_SCREEN);
                CNDEBleLoginSensitivitySettingGuideFragment.this.setClickedFlg(false);
            }
        }
    }

    /**
     * リザルトリスナ.
     */
    public class ProgressResultListener extends BaseDialogListener
        implements CNDEProgressDialog.ProgressDialogListener {

        @Override
        public void onDialogCancelled(String tag) {
            // Cancelling the connecting dialog stops the timer and the scan through abortLogin
            // before the selection is discarded and the app navigates away.
            if (tag.equals("BLE_SENSITIVITY_ADVERTISE_CONNECTING_TAG")) {
                CNDEBleLoginSensitivitySettingGuideFragment.this.abortLogin();
                // 選択デバイス情報を削除
                ViewUtil.selectedDeviceInfo = null;
                ScreenRouter.appStateHolder.setScreen(
                    ScreenType.CMS003_MAIN_SCREEN);
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
            // The scan is started from this callback rather than from onClick, so the timer and
            // the scan only begin once the cancellable progress dialog is actually on screen.
            if (tag.equals("BLE_SENSITIVITY_ADVERTISE_CONNECTING_TAG")) {
                CNMLBaseDataFragment fragment =
                    CNDEBleLoginSensitivitySettingGuideFragment.this.dataFragment;
                if (fragment != null) {
                    // BLEのスキャン開始
                    int ret = 35139859;
                    BleDevice bleDevice = null;
                    SelectedDeviceInfo info = ViewUtil.selectedDeviceInfo;
                    if (info != null) {
                        bleDevice = info.device;
                        if (fragment instanceof CNDEBleLoginDataFragment) {
                            CNDEBleLoginDataFragment staFragment =
                                    (CNDEBleLoginDataFragment) fragment;
                            // スキャンリクエスト送信
                            ret = staFragment.startScanDevices(bleDevice, true);
                        }
                    }
                    // Only a return of 0 from startScanDevices counts as an accepted scan request.
                    // Any other value shows the no-connection alert instead.
                    if (ret == 0) {
                        // タイマーの設定
                        CNDEBleLoginSensitivitySettingGuideFragment guideFragment =
                                CNDEBleLoginSensitivitySettingGuideFragment.this;
                        CNMLACmnLog.outObjectMethod(2, guideFragment, "startTargetDeviceProximityTimer");
                        // Any earlier timer is cancelled first, so at most one proximity timeout
                        // is ever pending for this fragment.
                        guideFragment.cancelTimer();
                        guideFragment.timer = new Timer();
                        // 45000 ms means ProximityTimeoutTask3 fires 45 seconds after the scan
                        // starts unless cancelTimer runs first, as it does on success, failure,
                        // cancel or pause.
                        guideFragment.timer.schedule(new ProximityTimeoutTask3(guideFragment), 45000L);
                    } else {
                        CNDEBleLoginSensitivitySettingGuideFragment.this.showNoConnectionError();
                    }
                }
            }
        }

        @Override
        public void onDialogDismissed(String tag, int resultId) {
            // Dismissing the connecting dialog triggers no extra work. Cleanup happens in
            // onDialogCancelled, onItemChanged and onPause.
            if (tag.equals("BLE_SENSITIVITY_ADVERTISE_CONNECTING_TAG")) {
            }
        }
    }

    /**
     * リソースの破棄.
     */
    @Override
    public void onDestroy() {
        // Detaching with a null key removes this fragment from the data fragment's listeners, so
        // later scan results are not delivered to a destroyed screen. The images are released and
        // their fields nulled afterwards.
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
        attachDataFragment(null);
        ViewUtil.releaseImage(backImage);
        backImage = null;
        ViewUtil.releaseImage(infoImage);
        infoImage = null;
        ViewUtil.releaseImage(cancelButton);
        cancelButton = null;
        ViewUtil.releaseImage(okButton);
        okButton = null;
        ViewUtil.releaseImage(helpImage);
        helpImage = null;
    }

    /**
     * コンストラクタ.
     */
    public CNDEBleLoginSensitivitySettingGuideFragment() {
        super();
    }

    /**
     * .
     * {@inheritDoc}
     * @see cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment
     *      #getFragmentType()
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        // Tells the base class and the router which screen this fragment represents.
        return ScreenRouter.ScreenType.
                BLE036_LOGIN_SENSITIVITY_SETTING_GUIDE;
    }

    /**
     * 生成処理.
     * @param inflater レイアウトインフレータ
     * @param container コンテナ
     * @param savedInstanceState 状態情報
     * @return 画面ビュー
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        CNMLACmnLog.outObjectMethod(2, this, "onCreateView");
        // The layout is inflated with attachToRoot false because the fragment framework adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.ble036_login_sensitivity_setting_guide,
                container, false);
    }

    /**
     * 処理.
     * @param savedInstanceState セーブデータ
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(
            2, this, "onActivityCreated");
        // Registers this fragment as a listener only when the stored data fragment is a
        // CNDEBleLoginDataFragment. Otherwise dataFragment stays null, and the scan and stop calls
        // elsewhere do nothing.
        attachDataFragment("BLE_LOGIN_SENSITIVITY_DATA");

        // タイトル背景
        titleLayout = getActivity().
                findViewById(R.id.login_sensitivitysetting_linear_title);
        //戻るボタン
        backImage = getActivity().
                findViewById(R.id.login_sensitivitysetting_img_title);
        // 説明画像
        infoImage = getActivity().
            findViewById(R.id.login_sensitivitysetting_img_info);
        // キャンセルボタン
        cancelButton = getActivity().
                findViewById(R.id.login_sensitivitysetting_img_cancelButton);
        // OKボタン
        okButton = getActivity().
                findViewById(R.id.login_sensitivitysetting_img_okButton);
        // ヘルプボタン
        helpImage = getActivity().
                findViewById(R.id.login_sensitivitysetting_img_showhelp);
        // 情報エリア
        explanationLayout = getActivity().
                findViewById(R.id.login_sensitivitysetting_linear_explanation);
        // All views are looked up through the hosting activity, so any of them may be null if the
        // activity's hierarchy lacks the id. That is why each later use is null-checked.
        deviceNameText = getActivity().
                findViewById(R.id.login_sensitivitysetting_text_devicename);

        if (backImage != null) {
            // 戻るボタン
            ViewUtil.setImageResource(backImage, R.drawable.ic_common_navibtn_back);
        }
        if (cancelButton != null) {
            ViewUtil.setBackgroundResource(cancelButton, R.drawable.d_common_selector_footer_btn);
        }
        if (okButton != null) {
            ViewUtil.setBackgroundResource(okButton, R.drawable.d_common_selector_footer_btn);
        }
        if (helpImage != null) {
            ViewUtil.setBackgroundResource(helpImage, R.drawable.d_common_list);
        }

        // イベントの設定
        if (titleLayout != null) {
            titleLayout.setOnClickListener(this);
        }
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (helpImage != null) {
            helpImage.setOnClickListener(this);
        }

        // 上位画面で選択したデバイス情報
        SelectedDeviceInfo selectedInfo = ViewUtil.selectedDeviceInfo;

        // The error alert is shown when no device was selected, when its address is empty, or when
        // the explanation image is missing. The address check reads selectedInfo.device without a
        // null test, so a selection must always carry a device.
        if (selectedInfo == null || CNMLJCmnUtil.isEmpty(selectedInfo.device.getAddress())
            || infoImage == null) {
            // エラー表示
            showNoConnectionError();
        } else {
            // デバイス名の表示
            BleDeviceStatus device = selectedInfo.device;
            // The shown name is the localized title string followed directly by the device name,
            // with no separator added here.
            String deviceName =
                    getString(R.string.gl_BLEAdjustRSSIDeviceTitle) + device.getDeviceName();
            if(deviceNameText != null) {
                deviceNameText.setText(deviceName);
            }

            // BLE認証感度調整説明用画像の設定
            ViewUtil.setImageResource(
                infoImage, R.drawable.img_adjustrssi_blelogin_explanation);

            CNMLACmnLog.outObjectMethod(2, this, "settingViewExplanation");
            // SettingExplanationTask is posted to the main-looper handler, so it runs after
            // onActivityCreated returns rather than inside it.
            handler.post(new SettingExplanationTask(this, 0));
        }
    }

    /**
     * 戻るキー押下時の処理.
     *
     * @return キーイベントを既に処理したかどうか true 処理済 | false 未処理
     */
    @Override
    public boolean onBackKey() {
        // The clicked flag turns repeated back presses into no-ops. The key is reported as handled
        // in every case, so the activity never applies its own back behaviour.
        if (getClickedFlg()) {
            return true;
        }
        setClickedFlg(true);
        // 選択デバイス情報を削除
        ViewUtil.selectedDeviceInfo = null;
        ScreenRouter.appStateHolder.setScreen(ScreenType.CMS003_MAIN_SCREEN);
        return true;
    }

    /**
     * クリックリスナ.
     *
     * @param view ビュー
     */
    @Override
    public void onClick(View view) {
        // While the flag is set, every click is ignored, including help and cancel.
        if (getClickedFlg()) {
            return;
        }

        // 戻るタイトルの場合
        if (view.getId() == R.id.login_sensitivitysetting_linear_title) {
            // The title bar acts as back. onBackKey sets the flag itself, so the flag is not set
            // here first.
            onBackKey();
            return;
        }
        // The flag is set before dispatching. Each branch below either clears it again or leaves
        // it set because a dialog or navigation is now in progress.
        setClickedFlg(true);

        // OKボタン押下
        if (view.getId() == R.id.login_sensitivitysetting_img_okButton) {
            // connected is cleared at the start of each attempt, and onItemChanged sets it on
            // success.
            connected = false;
            // Location is checked before Bluetooth, so with both off only the location alert
            // appears. The flag stays set until that alert is dismissed.
            if (!LocationPermissionUtil.isLocationEnabled()) {
                // 位置情報が無効の場合はアラートを出力
                showAlertDialog("COMMON_LOCATION_OFF_TAG", R.string.ms_DisableLocation,
                    R.string.gl_Ok, 0, true);
                return;
            }

            Activity activity = getActivity();
            boolean bleFlag = false;
            if (activity != null) {
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager != null) {
                    // bleFlag stays false when there is no activity, no package manager, no BLE
                    // hardware feature or no adapter. All of these show the Bluetooth-off alert.
                    if(packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        final BluetoothManager bluetoothManager =
                                (BluetoothManager)activity.
                                        getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
                        if (btAdapter != null) {
                            bleFlag = btAdapter.isEnabled();
                        }
                    }
                }
            }
            if (!bleFlag) {
                // BLEが無効の場合はアラートを出力
                showAlertDialog("SELECT_DEVICE_BLE_OFF_TAG",
                    R.string.ms_DisableBluetooth, R.string.gl_Ok,
                    0, true);
                return;
            }
            CNMLACmnLog.outObjectInfo(2, this,
                "showProgress", "showProgress");
            // 既にダイアログが表示されていたら表示しない
            FragmentManager fragmentManager = ScreenRouter.appStateHolder.getFragmentManager();
            // The progress dialog is added only if no fragment with its tag exists yet. If it
            // already exists, or there is no fragment manager, the click is simply re-enabled.
            if (fragmentManager != null
                && fragmentManager.findFragmentByTag("BLE_SENSITIVITY_ADVERTISE_CONNECTING_TAG") == null) {
                // キャンセルボタンが表示されるダイアログ表示
                String button = getString(R.string.gl_Cancel);
                progressDialog = CNDEProgressDialog.newInstance(
                        new ProgressResultListener(),
                        null,
                        getString(R.string.gl_DeviceConnectProcessing),
                        button,
                        100,
                        true, true);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(progressDialog, "BLE_SENSITIVITY_ADVERTISE_CONNECTING_TAG");
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, without throwing IllegalStateException, at the cost of the
                // dialog not being restored.
                transaction.commitAllowingStateLoss();
                setClickedFlg(true);
            } else {
                setClickedFlg(false);
            }
        } else if (view.getId() == R.id.login_sensitivitysetting_img_cancelButton) {
            // The flag must be cleared first because onBackKey returns early while it is set, and
            // the cancel button would otherwise do nothing.
            setClickedFlg(false);
            onBackKey();
        } else if (view.getId() == R.id.login_sensitivitysetting_img_showhelp){// help
            // Opens the help URL from resources and re-enables clicks straight away, since this
            // screen stays in place.
            ViewUtil.openUrl(getActivity(), R.string.Common_AppHelpSiteUrl);
            setClickedFlg(false);
        } else {
            setClickedFlg(false);
        }
    }

    /**
     * 一時停止処理.
     */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
        // A non-null timer means a scan is being waited on. In that case the progress dialog is
        // closed and clicks are re-enabled, so the screen is usable on return.
        if (timer != null) {
            closeProgress();
            setClickedFlg(false);
        }
        // abortLogin runs on every pause, cancelling any timer and stopping any scan even when no
        // timer was set.
        abortLogin();
    }

    /**
     * 再開処理.
     */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /**
     * データフラグメントから呼び出される、修了をリスナに通知するメソッド.
     *
     * @param fragment データフラグメント
     * @param type     通信タイプ
     * @param obj      通信結果
     * @param arg1     通信結果
     */
    @Override
    public void onItemChanged(CNMLBaseDataFragment fragment, int type, Object obj, int arg1) {
        CNMLDevice device = (CNMLDevice) obj;
        CNMLACmnLog.outObjectMethod(2,
                this, "dataFragmentReceiverNotify");
        // Type 0 is treated as a successful connection whichever data fragment sent it. The timer
        // and scan are stopped on the calling thread, and DeviceReceivedTask is posted so the
        // result is handled on the UI thread.
        if (type == 0) {
            // 接続完了(SUCCESS)。排他チェック。
            synchronized (this) {
                connected = true;
            }
            // タイマーを破棄する.
            cancelTimer();
            // The received device is released here before being handed to DeviceReceivedTask.
            if (device instanceof BleDevice) {
                BleDevice bleDevece = (BleDevice) device;
                bleDevece.release();
            }
            // スキャンストップする.
            CNMLBaseDataFragment mFragment = dataFragment;
            if ( mFragment instanceof CNDEBleLoginDataFragment) {
                CNDEBleLoginDataFragment bleFragment = (CNDEBleLoginDataFragment) mFragment;
                bleFragment.stopScanDevices();
            }
            // ハンドラ ここで一旦、元スレッド（UIスレッド）に変える.
            handler.post(new DeviceReceivedTask(this, device));
        } else if (fragment instanceof CNDEBleLoginDataFragment) {
            if (type == 1) {
                // タイマーを破棄、スキャンストップをしてConnectionFailedTask2を実行する.
                abortLogin();
                // Type 1 is handled only when it comes from a CNDEBleLoginDataFragment. The timer
                // and scan are stopped first, then ConnectionFailedTask2 runs on the main thread.
                // Other types are ignored.
                handler.post(new ConnectionFailedTask2(this));
            }
        }
    }

    /**
     * アラートダイアログを表示する.
     *
     * @param tag           処理のタグ
     * @param messageId     メッセージリソースID
     * @param positive      肯定ボタン
     * @param negative      否定ボタン
     * @param isOutsideTaps タップ許可判定
     */
    public final void showAlertDialog(@NonNull String tag,
                                 int messageId, int positive,int negative, boolean isOutsideTaps) {
        // Nothing is shown when there is no fragment manager or when a fragment with the same tag
        // is already present. A tag can therefore show only one alert at a time.
        FragmentManager fragmentManager =
            ScreenRouter.appStateHolder.getFragmentManager();
        if (fragmentManager != null) {
            // 多重表示防止
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                // アラート表示
                CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                    new AlertResultListener(), messageId,
                    positive, negative, isOutsideTaps);
                // Every alert gets a new AlertResultListener, so all of this screen's alerts share
                // the tag-based handling above.
                DialogShower.show(fragmentManager, dialog, tag);
            }
        }
    }

    /**
     * データフラグメントの設定、登録、解除.
     *
     * @param key ストアキー
     */
    public final void attachDataFragment(@Nullable String key) {
        // A non-null key attaches and registers this fragment. A null key unregisters and forgets
        // the current data fragment. Attaching does not remove a listener registered by an earlier
        // attach.
        if (key != null) {
            // データフラグメント取得
            CNMLBaseDataFragment fragment = ScreenRouter.appStateHolder.getDataFragment(key);
            if (fragment instanceof CNDEBleLoginDataFragment) {
                dataFragment = fragment;
                dataFragment.addListener(this);
            }
        } else {
            if (dataFragment != null) {
                dataFragment.removeListener(this);
                dataFragment = null;
            }
        }
    }

    /**
     * 接続できない場合のエラーメッセージを表示する.
     */
    public final void showNoConnectionError() {
        Activity activity = getActivity();
        // The wait view is hidden only when hosted by MainActivity; the alert is shown in either case.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setWaitVisibility(View.GONE);
        }
        // When this alert is dismissed, AlertResultListener's final branch clears the selection
        // and returns to the main screen.
        showAlertDialog("SELECT_DEVICE_NO_CONNECTION_ERROR_TAG",
            R.string.ms_DeviceStatus_NoConnection,
            R.string.gl_Ok, 0, true);
    }

    /**
     * BLE認証中止する.
     */
    public final void abortLogin() {
        // Cancelling the timer before stopping the scan keeps the timeout from firing while the
        // scan is being torn down. Repeat calls find the timer already null.
        cancelTimer();
        // スキャンストップする.
        CNMLBaseDataFragment mFragment = dataFragment;
        if (mFragment instanceof CNDEBleLoginDataFragment) {
            CNDEBleLoginDataFragment bleFragment = (CNDEBleLoginDataFragment) mFragment;
            bleFragment.stopScanDevices();
        }
    }

    /**
     * タイマーを破棄する.
     */
    public final void cancelTimer() {
        // Timer.cancel discards the scheduled ProximityTimeoutTask3. Nulling the field is what
        // lets onPause and later calls tell that no wait is pending.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * プログレスバーを閉じる.
     *
     * @return true:問題なし | false:発生.
     */
    public final boolean closeProgress() {
        CNMLACmnLog.outObjectInfo(2, this,
                "closeProgress", "closeProgress");
        // Only the underlying Dialog is dismissed and the field is dropped. The method returns
        // true whether or not a dialog was open.
        if (progressDialog != null) {
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            progressDialog = null;
        }
        return true;
    }

    /**
     * プログレスバー.
     */
    @Nullable
    public CNDEProgressDialog progressDialog = null;
}
