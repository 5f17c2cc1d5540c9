/*
 * Connects to a selected printer over BLE, gets Wi-Fi credentials from it, joins that network and
 * then finds the printer by IP address before moving to the next screen. Control passes through
 * task callbacks: onConnectPeripheralFinish starts network setup, onConnectFinish or
 * onWifiSetupFinish joins Wi-Fi, onSetupResult navigates or fetches the IP, and startDeviceSearch
 * with its timer tasks finds the device. End states go through processResultCode, which
 * disconnects BLE and leads to onDisconnectFinish and handleErrorCode. Callbacks and timer threads
 * post UI work to mainHandler, and the task, dialog, timer and wifiState fields are shared with
 * the helper timer classes.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.ArrayList;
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

import bleconnect.AdditionalUpdateListener;
import n7.DialogShower;
import bleconnect.PairingCheckTask;
import n7.SelectedDeviceInfo;

import bletask.BleConnectTask;
import bletask.BleDisconnectTask;
import bletask.BleForceStopConnectionTask;
import bletask.BleIpAddressTask;
import bletask.BleNetworkSetupTask;
import bletask.BlePairingTask;
import bletask.BleWifiSetupTask;

import wifisetup.WifiNetworkHelper;
import wifi.SessionManager;
import wifi.WifiChangeState;
import wifisetup.WifiSetupListener;
import wifisetup.UpdateStatus;
import wifisetup.WifiUtil;

import strings.StringUtil;
import bledevice.BleDevice;
import j8.AppContextHolder;
import app.PrintFlags;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import m4.AdditionalUpdater;
import d6.UpdaterFactory;
import function.FunctionType;
import ssid.SsidType;
import analytics.AnalyticsLogger;
import v4.LocationPermissionUtil;
import util.ViewUtil;

/**
 * BLE接続フラグメント.
 */
public class CNDEBleConnectingFragment extends CNDEBaseFragment implements View.OnClickListener,
                                                                           WifiSetupListener,
                                                                           BleConnectTask.BleConnectListener,
                                                                           BleDisconnectTask.DisconnectListener,
                                                                           BleNetworkSetupTask.NetworkSetupListener,
                                                                           BleIpAddressTask.IpAddressListener,
                                                                           BleWifiSetupTask.BleWifiSetupListener,
                                                                           BlePairingTask.BlePairingListener,
                                                                           BleForceStopConnectionTask.ForceStopListener,
                                                                           CNMLBaseDataFragment.ItemListener {

    /** 検索の期限とする時間. */
    public long searchDeadline = 0L;

    /** プログレスダイアログ. */
    @Nullable
    public CNDEProgressDialog progressDialog = null;

    /** プログレスダイアログ. */
    @Nullable
    public AlertDialog progressAlertDialog = null;

    /** プリンターデバイス. */
    @Nullable
    public BleDevice printerDevice = null;

    /** WIFI設定から選択されているか判定する為のフラグ true : WIFI false : BLE. */
    public boolean isWifiMode = false;

    /** WIFI設定で取得したIPアドレス. */
    @Nullable
    public String ipAddress = null;

    /** プリンター検索用タイマー. */
    @Nullable
    public Timer searchTimer;

    /** Main Looper Handler. */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** ネットワーク情報設定タスク. */
    @Nullable
    public BleNetworkSetupTask connectTask = null;

    /** WiFi設定タスク. */
    @Nullable
    public BleWifiSetupTask setupTask = null;

    /** Force Stop Connection タスク. */
    @Nullable
    public BleForceStopConnectionTask forceStopTask = null;

    /** リザルトコード. */
    public int resultCode = 35139859;

    /** 開始時のWIFI接続状態. */
    public boolean wasConnectedOnCreate = false;

    /** SessionManagerからのWIFI設定リクエストを判断する為の情報. */
    public SessionManager.WifiCredentials wifiRequestInfo = null;

    /** WIFI接続状態フラグ. */
    public WifiChangeState wifiState = WifiChangeState.FINISH;

    /** ペアリングダイアログ. */
    public CNDECustomDialog pairingDialog = null;

    /** 検出した機器. */
    @Nullable
    public CNMLDevice foundDevice;

    /** Waitビュー. */
    @Nullable
    public ViewGroup waitView;

    /** ダイレクト接続チェック. */
    public boolean isDirectConnect;

    /** データ保持フラグメント. */
    @Nullable
    public CNMLBaseDataFragment dataFragment = null;

    /** ペアリング確認タイマー. */
    @Nullable
    public Timer pairingTimer = null;

    /** ADV検出用タイマー. */
    @Nullable
    public Timer advertiseTimer = null;

    /** ADV検出カウンター. */
    public int advertiseCheckCount = 0;

    /** デバイス情報取得(持っていなければ取得する). */
    public boolean needsDeviceInfo = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Prepares one connection attempt. It reattaches the data fragment listener and records
        // the Wi-Fi radio state, which beforeSwitchFragment later puts back. It drops unfinished
        // session data, then starts either the BLE connection or the pairing induction dialog.
        // Nothing is started when ViewUtil holds no selected device.
        super.onActivityCreated(savedInstanceState);

        // データ保持フラグメントの復帰.
        restoreDataFragment("BLE_PAIRING_DATA");

        // WAITビューの取得.
        waitView = (ViewGroup) getActivity().findViewById(R.id.bleConnecting_include_wait);

        // マルチクリック防止処理.
        mClickedFlg = true;

        // 開始時のWIFI接続状態の取得.
        wasConnectedOnCreate = WifiUtil.isWifiEnabled();

        // フラグメントを開始したのがダイレクト接続かの判断.
        isDirectConnect = SessionManager.getInstance().directConnectFlag;

        // SessionManagerの未完了情報を廃棄.
        SessionManager.getInstance().refresh();

        // Q未満の場合だけWIFIを有効にする.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // On Q and later a disabled radio is handled instead in onConnectFinish and
            // onWifiSetupFinish, which open the system Wi-Fi panel.
            WifiUtil.enableWifi();
        }

        // A Wi-Fi setup still pending in WifiUtil is stopped before this screen starts its own
        // connection attempt.
        if (WifiUtil.pendingOperation != null) {
            WifiUtil.stopWifiSetup(AppContextHolder.appContext);
        }

        // Print Private Flagの初期化.
        PrintFlags.instance.reset();

        SelectedDeviceInfo selectedDeviceInfo = ViewUtil.selectedDeviceInfo;
        if (selectedDeviceInfo != null) {
            // printerDevice stays null when there is no selected device info, and then neither the
            // connection nor the pairing dialog is started.
            printerDevice = selectedDeviceInfo.device;
        }
        if (printerDevice != null) {
            // A device whose name passes isValidDeviceName connects straight away. Any other name,
            // or no name, sends the user through the pairing induction dialog, whose Next path
            // starts the same BleConnectTask from PairingInductionDialogListener.
            if (printerDevice.getDeviceName() != null
                    && LocationPermissionUtil.isValidDeviceName(printerDevice.getDeviceName())) {
                // 接続開始
                BleConnectTask task =
                        new BleConnectTask(printerDevice, BleConnectTask.BleConnectStatus.START_CONNECTION);
                task.listener = this;

                // A nonzero return is treated as a failure to start and shows the no-connection
                // dialog. On zero the outcome is awaited in onConnectPeripheralFinish under a
                // cancelable progress dialog, whose cancel goes to ProgressDialogListener.
                int result = task.execute();
                if (result != 0) {
                    showNoConnectionDialog();
                } else {
                    // プログレス( 接続処理中）
                    showProgress("BLE_CONNECTING_TAG", R.string.gl_DeviceConnectProcessing, R.string.gl_Cancel, true);
                }
            } else {
                // ペアリング誘導ダイアログ.
                FragmentManager manager = ScreenRouter.instance.getFragmentManager();
                if (manager != null) {
                    // The tag lookup keeps a second induction dialog from being added when one is
                    // already attached.
                    if (manager.findFragmentByTag("BLE_PAIRING_INDUCTION_TAG") == null) {
                        // Keeping the dialog in pairingDialog also makes onResume start the
                        // pairing check timer and makes onPause disable the dialog's positive
                        // button.
                        pairingDialog =
                                CNDECustomDialog.newInstanceById(new PairingInductionDialogListener(),
                                        R.string.gl_PairingSetting,
                                        0,
                                        R.string.gl_Next,
                                        R.string.gl_Cancel,
                                        R.layout.ble_pairing_induction_dialog,
                                        true);
                        pairingDialog.addFragmentAllowingStateLoss(manager, "BLE_PAIRING_INDUCTION_TAG");
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        // On Q and later, a Wi-Fi request that onStop marked STOP is treated as failed when the
        // screen comes back. The requested network is dropped and onSetupResult receives ERROR,
        // which resets wifiState to FINISH.
        super.onStart();
        CNMLACmnLog.outStaticInfo(2, getClass(), "onStart", "mChangingSsidFlag is " + wifiState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (wifiState == WifiChangeState.STOP) {
                WifiNetworkHelper.disableWifiNetwork(AppContextHolder.appContext);
                onSetupResult(UpdateStatus.ERROR);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        CNMLACmnLog.outStaticInfo(2, getClass(), "onStop", "mChangingSsidFlag is " + wifiState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only an active request (REQUEST or CONNECTING) becomes STOP. OPEN_PANEL, set while
            // the Wi-Fi settings panel is open, survives the stop so that onActivityResult can
            // continue from it.
            if (wifiState == WifiChangeState.REQUEST || wifiState == WifiChangeState.CONNECTING) {
                wifiState = WifiChangeState.STOP;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public boolean isClosedWifiInterrupt() {
        // Applies the same failure handling as onStart, but at once when the interrupt is
        // reported. Any other state is left alone, and the method returns false in every case.
        if (wifiState == WifiChangeState.REQUEST || wifiState == WifiChangeState.CONNECTING) {
            wifiState = WifiChangeState.STOP;
            WifiNetworkHelper.disableWifiNetwork(AppContextHolder.appContext);
            onSetupResult(UpdateStatus.ERROR);
        }
        return false;
    }

    /**
     * Force Stop リスナー.
     * @param task  Force Stop タスク
     * @param resultCode  処理結果コード
     */
    @Override
    public void onForceStopConnectionFinish(@NonNull BleForceStopConnectionTask task, int resultCode) {
        // The task is detached whatever resultCode reports, and the screen returns home on the
        // main thread in every case.
        CNMLACmnLog.outObjectMethod(3, this, "bleForceStopConnectionFinishNotify",
                "resultCode = " + resultCode);

        if (forceStopTask != null) {
            forceStopTask.listener = null;
            forceStopTask = null;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switchFragment(AppContextHolder.homeScreen);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemChanged(CNMLBaseDataFragment dataFragment,
                              int operationCode, @Nullable Object args, int requestCode) {
        // NOP
    }

    /**
     * データフラグメントを復帰する.
     *
     * @param tag データフラグメント用タグ (nullの場合はリスナーを解除する).
     */
    public final void restoreDataFragment(@Nullable String tag) {
        // A non-null tag attaches this fragment as listener only when the found fragment is a
        // CNDEBleLollipopDataFragment; any other type, or none, leaves dataFragment unchanged.
        // Passing null detaches and clears it, as onDestroy does.
        if (tag != null) {
            CNMLBaseDataFragment dataFragment = ScreenRouter.instance.findDataFragment(tag);
            if (dataFragment instanceof CNDEBleLollipopDataFragment) {
                this.dataFragment = dataFragment;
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
     * {@inheritDoc}
     */
    @Override
    public boolean onBackKey() {
        // マルチクリック防止処理.
        if (mClickedFlg) {
            // onActivityCreated sets mClickedFlg, so back presses are consumed without action from
            // the start. In this class only AlertDialogListener's null-tag dismissal clears the
            // flag. Once it is clear, the first press sets it again and switches to the home
            // screen.
            return true;
        }
        mClickedFlg = true;

        return switchFragment(AppContextHolder.homeScreen);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(@Nullable View v) {
        // NOP.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");

        // ペアリング確認ダイアログ.
        if (pairingDialog != null
         && !ScreenRouter.instance.isDialogShowing("BLE_ADVERTISE_ERROR_TAG")) {
            // ペアリングチェックを開始.
            CNMLACmnLog.outObjectInfo(2, this, "startCheckPairingTimer", "ペアリング確認タイマー[開始]");
            // Any earlier timer is cancelled first so repeated resumes do not stack pairing
            // checks. The check runs at once and then every 500 ms. It is not started while the
            // advertise error dialog is showing.
            stopCheckPairingTimer();
            pairingTimer = new Timer();
            pairingTimer.schedule(new PairingCheckTask(this), 0L, 500L);
        }
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();

        CNMLACmnLog.outObjectMethod(3, this, "onPause");
        // On Q and later, pausing while a Wi-Fi request is outstanding moves REQUEST to
        // CONNECTING. onStop then turns it into STOP, and onStart treats STOP as a failed
        // connection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (wifiState == WifiChangeState.REQUEST) {
                wifiState = WifiChangeState.CONNECTING;
            }
        }

        // ペアリングダイアログ専用の制御.
        if (pairingDialog != null) {
            // The induction dialog's positive button is disabled while paused;
            // PairingInductionDialogListener also disables it when the dialog is first shown.
            Dialog dialog = pairingDialog.getDialog();
            if (dialog instanceof AlertDialog) {
                // ペアリングボタンを無効にする.
                Button pairingButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                if (pairingButton != null) {
                    pairingButton.setEnabled(false);
                }
            }
        }

        // Advertiseタイマーが動いている場合はプログレスを閉じる.
        if (advertiseTimer != null) {
            // The progress is closed only while an advertise timer exists. Both timers are then
            // cancelled and the scan stopped, so nothing keeps polling while the screen is not in
            // front.
            dismissProgress();
        }

        // ペアリングチェック停止.
        stopCheckPairingTimer();

        // Advertiseチェック停止.
        stopCheckAdvertiseTimer();

        if (dataFragment instanceof CNDEBleLollipopDataFragment) {
            ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
        }
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // フラグメントのベースとなるViewの生成.
        return inflater.inflate(R.layout.ble_gatt_blank, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Tears down listeners before resources: the data fragment listener goes first, then each
        // task loses its listener, then the printer device loses its listener and is released.
        // WifiUtil's session info is restored last. Tasks that finish later therefore have no
        // listener pointing at this fragment.
        super.onDestroy();

        // データフラグメントのリスナー解除.
        restoreDataFragment(null);

        // Waitビューを隠す
        settingViewWait(View.INVISIBLE);

        // コールバックリスナー開放.
        if (connectTask != null) {
            connectTask.listener = null;
            connectTask = null;
        }
        if (setupTask != null) {
            setupTask.listener = null;
            setupTask = null;
        }
        if (forceStopTask != null) {
            forceStopTask.listener = null;
            forceStopTask = null;
        }

        // Printerデバイスのリソース開放.
        if (printerDevice != null) {
            // The device listener may be a BleWifiSetupTask.DeviceStatusCallback installed by
            // AlertDialogListener; it is cleared before release.
            printerDevice.listener = null;
            printerDevice.release();
            printerDevice = null;
        }

        pairingDialog = null;

        // SessionInfoの復帰.
        WifiUtil.restore(AppContextHolder.appContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 900 is the Wi-Fi settings panel that onConnectFinish or onWifiSetupFinish
        // opened because the radio was off. If the radio is still off, the attempt ends with
        // 35139859. In Wi-Fi mode success goes straight to onSetupResult. Otherwise the
        // credentials saved in wifiRequestInfo are requested, and without a non-empty SSID the
        // attempt also ends with 35139859.
        if (requestCode == 900) {
            wifiState = WifiChangeState.FINISH;

            // Wifiが無効のままであればエラー.
            if (!WifiUtil.isWifiEnabled()) {
                processResultCode(35139859);
                return;
            }
            if (isWifiMode) {
                onSetupResult(UpdateStatus.SUCCESSFUL);
                return;
            }
            boolean requested = false;
            if (wifiRequestInfo != null && !CNMLJCmnUtil.isEmpty(wifiRequestInfo.ssid)) {
                WifiNetworkHelper.connect(AppContextHolder.appContext, wifiRequestInfo.ssid,
                                           wifiRequestInfo.password, this);
                requested = true;
            }
            if (requested) {
                wifiState = WifiChangeState.REQUEST;
            } else {
                processResultCode(35139859);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean beforeSwitchFragment() {
        // Runs before leaving this screen, and always clears directConnectFlag. Below Q, for a
        // non-direct start with no device selected, the radio is put back the way
        // onActivityCreated found it. For example, a radio that was off at start was enabled by
        // onActivityCreated and is still on, so it is turned off again.
        super.beforeSwitchFragment();
        SessionManager.getInstance().directConnectFlag = false;
        // ダイレクトでなく、選択プリンタが存在しない場合の時だけ
        // Q以上の場合はWi-Fiを直接ON/OFFできないので、戻さない
        if (!isDirectConnect && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (AppContextHolder.selectedDevice == null) {
                // 現在のWIFI接続状態の取得.
                boolean connected = WifiUtil.isWifiEnabled();
                // 現在のWi-Fi接続状態が変わっていたら、戻す
                if (wasConnectedOnCreate && !connected) {
                    WifiUtil.enableWifi();
                } else if (!wasConnectedOnCreate && connected) {
                    WifiUtil.disableWifi();
                }
            }
        }
        return true;
    }

    /**
     * フラグメントの種別を取得する.
     * @return フラグメント種別
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.BLE030_BLE_CONNECTING;
    }

    /**
     * 検索処理の開始.
     * @param ipAddress 現在の接続IPアドレス
     * @return 検索処理 起動可否結果
     */
    public final boolean startDeviceSearch(@NonNull final String ipAddress) {
        // Starts one search for the printer at ipAddress and arms a 2000 ms SearchTimeoutTask as
        // that attempt's timeout. The receiver below, SearchTimeoutTask and SearchRetryTask retry
        // until searchDeadline, so callers set the deadline before calling. Returns true in every
        // case.
        CNMLACmnLog.outObjectInfo(3, this, "executeFindDevice", "ipAddress:" + ipAddress);
        CNMLDeviceWifiFinder.ReceiverInterface receiver = new CNMLDeviceWifiFinder.ReceiverInterface() {
            @Override
            public void foundDevicesNotify(@NonNull final CNMLDeviceFinderInterface deviceFinderInterface,
                                           final int result) {
                // Tracking is stopped first. This also cancels searchTimer, so the timeout task of
                // this attempt does not fire after a result has arrived.
                stopAllDeviceTracking(CNDEBleConnectingFragment.this);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed search is handled the same way as one that does not find
                        // exactly one device. In Wi-Fi mode the network setup task runs again, and
                        // only a failure to start it is reported. Otherwise code 35139859 goes to
                        // handleErrorCode, which shows the no-connection dialog.
                        if (result != 0) {
                            if (isWifiMode) {
                                int retryResult = 35139859;
                                if (connectTask != null) {
                                    retryResult = connectTask.execute();
                                }
                                if (retryResult != 0) {
                                    processResultCode(retryResult);
                                }
                            } else {
                                // Printerに接続できない場合.
                                handleErrorCode(CNDEBleConnectingFragment.this, 35139859);
                            }
                        } else {
                            List<CNMLDevice> deviceList = deviceFinderInterface.getFoundDevices();
                            // 見つかったDeviceは1件のみ.
                            if (!CNMLJCmnUtil.isEmpty(deviceList) && deviceList.size() == 1) {
                                CNMLDevice device = deviceList.get(0);
                                if (device != null) {
                                    AppContextHolder.registerDevice(device);
                                }
                                // needsDeviceInfo is set by the non-direct path of onSetupResult.
                                // It is consumed here once, so a later search does not store the
                                // device again.
                                if (needsDeviceInfo) {
                                    SessionManager.getInstance().setLastDevice(device);
                                    // 再度取得しないようにする
                                    needsDeviceInfo = false;
                                }
                                // ダイレクト接続画面の場合のみイベント送信を行う
                                if (AppContextHolder.homeScreen == ScreenRouter.ScreenType.DIRECT_CONNECT) {
                                    AnalyticsLogger.logDevice(98, device);
                                    AnalyticsLogger.flush();
                                }
                                // In Wi-Fi mode the progress is swapped for the device-info one
                                // and processResultCode(0) starts the BLE disconnect. In BLE mode
                                // only the message of the current progress changes. Both modes
                                // then run the additional update.
                                if (isWifiMode) {
                                    // プログレス終了
                                    dismissProgress();
                                    // プログレス( デバイス情報取得）
                                    showProgress("BLE_DEVICE_INFO_GETTING_TAG",
                                            R.string.gl_AdditionalUpdateProcessing,
                                            0, false);
                                    processResultCode(result);
                                } else {
                                    String message = getString(R.string.gl_AdditionalUpdateProcessing);
                                    mainHandler.post(new UpdateProgressMessageTask(
                                            CNDEBleConnectingFragment.this, message));
                                }
                                // 追加更新.
                                additionalUpdateDevice(device);
                            } else {
                                if (isWifiMode) {
                                    int retryResult = 35139859;
                                    if (connectTask != null) {
                                        retryResult = connectTask.execute();
                                    }
                                    if (retryResult != 0) {
                                        processResultCode(retryResult);
                                    }
                                } else {
                                    // Printerに接続できない場合.
                                    handleErrorCode(CNDEBleConnectingFragment.this, 35139859);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void findDeviceFinishNotify(@NonNull CNMLDeviceFinderInterface deviceFinderInterface, int result) {
            }

            @Override
            public void foundDevicesV6Notify(@NonNull CNMLDeviceWifiFinder deviceWifiFinder, int result) {
            }
        };

        // The finder comes from getInstance, so stopAllDeviceTracking clears this receiver again
        // on the same instance.
        CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
        finder.setReceiver(receiver);

        // The mode and print flags are set again on every attempt, including the retries that
        // SearchRetryTask starts.
        CNMLPrintLibrary.setWifiFindInterfaceMode(CNMLWifiFindInterfaceModeType.WIFI);

        PrintFlags.instance.reset();

        // IPアドレス指定で検索を実行する.
        finder.startFindDevice(ipAddress);
        searchTimer = new Timer();
        // The timeout runs on the Timer's own thread 2000 ms after the search starts;
        // SearchTimeoutTask decides whether to retry or fail.
        searchTimer.schedule(new SearchTimeoutTask(this, ipAddress), 2000L);
        return true;
    }

    /**
     * ネットワーク情報設定タスクの完了通知.
     */
    public void onConnectFinish(@NonNull BleNetworkSetupTask task,
                                @Nullable String ssid, @Nullable String password,
                                final int resultCode) {
        // Receives the printer's Wi-Fi credentials from BleNetworkSetupTask and starts joining
        // that network; the join outcome later arrives in onSetupResult. Code 35139857 starts a
        // pairing task that reports in onSsidTypeResult. Code 35128070 shows the restart-direct
        // dialog. Anything else, or a join that cannot start, goes to processResultCode.
        int result = resultCode;
        if (result == 0 && ssid != null && password != null) {
            isWifiMode = false;
            // On Q and later the credentials go through WifiNetworkHelper instead of
            // WifiConfiguration. They are also kept in wifiRequestInfo for onActivityResult and
            // for notifyWifiResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wifiRequestInfo = new SessionManager.WifiCredentials(ssid, password);
                // 現在のWIFI接続状態の取得.
                boolean connected = WifiUtil.isWifiEnabled();
                // WIFI がoffならば、処理を中断して設定画面に飛ばす
                if (!connected) {
                    // With the radio off, the join is postponed. The requested network is dropped,
                    // the system Wi-Fi panel opens with request code 900, and OPEN_PANEL marks
                    // that onActivityResult will continue the attempt.
                    WifiNetworkHelper.disableWifiNetwork(AppContextHolder.appContext);
                    startActivityForResult(new Intent("android.settings.panel.action.WIFI"), 900);
                    wifiState = WifiChangeState.OPEN_PANEL;
                    updateProgressMessage(getString(R.string.gl_WiFiConnectionInfoGetting));
                    return;
                }
                boolean requested = false;
                // An empty SSID is not requested, so the result becomes 35139859 and goes to
                // processResultCode. A request that is made sets REQUEST, which onPause, onStop
                // and onStart then track.
                if (!CNMLJCmnUtil.isEmpty(ssid)) {
                    WifiNetworkHelper.connect(AppContextHolder.appContext, ssid, password, this);
                    requested = true;
                }
                if (requested) {
                    wifiState = WifiChangeState.REQUEST;
                    updateProgressMessage(getString(R.string.gl_WiFiConnectionInfoGetting));
                    return;
                } else {
                    result = 35139859;
                }
            } else {
                WifiConfiguration config = new WifiConfiguration();
                // WifiConfiguration expects the SSID and the pre-shared key in double quotes; for
                // example, MyNet is stored as "MyNet" with the quote characters.
                config.SSID = StringUtil.concat("\"", ssid, "\"");
                config.preSharedKey = StringUtil.concat("\"", password, "\"");
                // Waits up to 60000 ms. This fragment is passed as the WifiSetupListener, so
                // the outcome arrives in onSetupResult.
                if (WifiUtil.getInstance().connect(AppContextHolder.appContext, config, isWifiMode, this, 60000L)) {
                    updateProgressMessage(getString(R.string.gl_WiFiConnectionInfoGetting));
                    return;
                } else {
                    result = 35139859;
                }
            }
        } else if (result == 35139857) {
            // 接続台数制限の場合、ペアリングを実施
            int pairingResult = 35139859;
            if (printerDevice != null) {
                // BlePairingTask reports in onSsidTypeResult. Only a failure to start it, or a
                // missing printer, is reported here.
                BlePairingTask task2 = new BlePairingTask(printerDevice, 2);
                task2.listener = this;
                pairingResult = task2.execute();
            }
            if (pairingResult != 0) {
                processResultCode(pairingResult);
            }
            return;
        } else if (result == 35128070) {
            // The dialog is shown on the main thread. In AlertDialogListener, which 1 starts a
            // BleWifiSetupTask, and anything else ends with 35128064.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // リセットダイアログ表示
                    showAlertDialog("BLE_RESTART_DIRECT_TAG",
                            R.string.ms_RestartDirectAP,
                            R.string.gl_Ok,
                            R.string.gl_Cancel,
                            true);
                }
            });
            return;
        }
        processResultCode(result);
    }

    /**
     * WiFi設定タスクの完了通知.
     */
    public void onWifiSetupFinish(@NonNull BleWifiSetupTask task,
                                  @Nullable String ssid, @Nullable String password,
                                  final int resultCode) {
        // Works like onConnectFinish, for credentials from BleWifiSetupTask, which the
        // restart-direct dialog starts. There is no pairing or restart branch, so every failure
        // goes straight to processResultCode.
        int result = resultCode;
        if (result == 0 && ssid != null && password != null) {
            isWifiMode = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wifiRequestInfo = new SessionManager.WifiCredentials(ssid, password);
                // 現在のWIFI接続状態の取得.
                boolean connected = WifiUtil.isWifiEnabled();
                // WIFIがoffならば、処理を中断して設定画面に飛ばす
                if (!connected) {
                    WifiNetworkHelper.disableWifiNetwork(AppContextHolder.appContext);
                    startActivityForResult(new Intent("android.settings.panel.action.WIFI"), 900);
                    wifiState = WifiChangeState.OPEN_PANEL;
                    updateProgressMessage(getString(R.string.gl_WiFiConnectionInfoGetting));
                    return;
                }
                boolean requested = false;
                if (!CNMLJCmnUtil.isEmpty(ssid)) {
                    WifiNetworkHelper.connect(AppContextHolder.appContext, ssid, password, this);
                    requested = true;
                }
                if (requested) {
                    wifiState = WifiChangeState.REQUEST;
                    updateProgressMessage(getString(R.string.gl_WiFiConnectionInfoGetting));
                    return;
                } else {
                    result = 35139859;
                }
            } else {
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = StringUtil.concat("\"", ssid, "\"");
                config.preSharedKey = StringUtil.concat("\"", password, "\"");
                // Uses the same quoting and 60000 ms wait as onConnectFinish; the outcome arrives
                // in onSetupResult.
                if (WifiUtil.getInstance().connect(AppContextHolder.appContext, config, isWifiMode, this, 60000L)) {
                    updateProgressMessage(getString(R.string.gl_WiFiConnectionInfoGetting));
                    return;
                } else {
                    result = 35139859;
                }
            }
        }
        processResultCode(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSetupResult(final UpdateStatus result) {
        // Receives the outcome of a Wi-Fi join from the helpers this fragment is passed to, and
        // from onStart, isClosedWifiInterrupt and onActivityResult. It resets wifiState to FINISH
        // first in every case. The Wi-Fi mode branch runs on the calling thread; the BLE mode
        // branch is posted to the main thread.
        CNMLACmnLog.outObjectInfo(2, this, "[GATT]onSetupResult", "result:" + result);
        wifiState = WifiChangeState.FINISH;
        // WIFIモードの場合の処理.
        if (isWifiMode) {
            int errorCode = 0;
            if (result == UpdateStatus.SUCCESSFUL) {
                // WIFIダイレクトの場合.
                if (isDirectConnect) {
                    // プログレス終了
                    dismissProgress();
                    // A direct connection needs no IP search. The default device is tagged LAN and
                    // logged, the app navigates to the stored next screen, and
                    // processResultCode(0) disconnects BLE.
                    ScreenRouter.ScreenType nextScreen = AppContextHolder.nextScreen;
                    CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                    if (device instanceof BleDevice) {
                        device.getMap().put("LastConnectedType", "LAN");
                        AnalyticsLogger.logDevice(91, device);
                        AnalyticsLogger.flush();
                    }
                    ScreenRouter.instance.navigateTo(nextScreen);
                    processResultCode(0);
                } else {
                    // Otherwise the printer is searched at the ipAddress field with a 7000 ms
                    // deadline. Without an address the error branch below runs.
                    searchDeadline = System.currentTimeMillis() + 7000L;
                    // IPアドレスが取得出来ている場合.
                    if (ipAddress != null) {
                        startDeviceSearch(ipAddress);
                    } else {
                        errorCode = 35139859;
                    }
                }
            } else {
                errorCode = 35139859;
            }

            // エラーの場合は再設定を行う.
            if (errorCode != 0) {
                // On any error the network setup task runs again as a retry. Only a failure to
                // start it, or a missing task, reaches processResultCode.
                int result2 = 35139859;
                if (connectTask != null) {
                    result2 = connectTask.execute();
                }
                if (result2 != 0) {
                    processResultCode(result2);
                }
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int resultCode = 0;
                    if (printerDevice != null && result == UpdateStatus.SUCCESSFUL) {
                        // Only a success with a printer reports result 1 and the requested
                        // credentials to SessionManager; a failure or a missing printer ends with
                        // 35139859.
                        SessionManager.getInstance().notifyWifiResult(1, wifiRequestInfo);
                        if (isDirectConnect) {
                            // プログレス終了
                            dismissProgress();
                            // The default device is tagged Direct and takes the connected state of
                            // the BLE printer before navigation. processResultCode(0) then
                            // disconnects BLE.
                            ScreenRouter.ScreenType nextScreen = AppContextHolder.nextScreen;
                            CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                            if (device instanceof BleDevice) {
                                BleDevice bleDevice = (BleDevice) device;
                                bleDevice.getMap().put("LastConnectedType", "Direct");
                                AnalyticsLogger.logDevice(92, bleDevice);
                                AnalyticsLogger.flush();
                                if (printerDevice != null) {
                                    bleDevice.setConnected(printerDevice.isConnected());
                                }
                            }
                            ScreenRouter.instance.navigateTo(nextScreen);
                            processResultCode(0);
                        } else {
                            // In the non-direct case, needsDeviceInfo makes the later search store
                            // the found device as the last device. BleIpAddressTask reports the
                            // printer's address to onIpAddressFound.
                            needsDeviceInfo = true;
                            // プログレス終了
                            dismissProgress();
                            // プログレス( デバイス情報取得）
                            showProgress("BLE_DEVICE_INFO_GETTING_TAG",
                                    R.string.gl_DeviceInfoGetting,
                                    0, false);
                            BleIpAddressTask addressTask = new BleIpAddressTask(printerDevice, 2);
                            addressTask.listener = CNDEBleConnectingFragment.this;
                            resultCode = addressTask.execute();
                        }
                    } else {
                        resultCode = 35139859;
                    }
                    if (resultCode != 0) {
                        processResultCode(resultCode);
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onIpAddressFound(@NonNull BleIpAddressTask task,
                                 @Nullable String ipAddress, final int resultCode) {
        // Starts the IP search with a 14000 ms deadline once the address arrives.
        // processResultCode runs in every case: with 0 it only starts a BLE disconnect while the
        // Wi-Fi search continues. Example: a search started at time t makes roughly five
        // two-second attempts spaced by one-second pauses and fails at about t+14000.
        CNMLACmnLog.outObjectInfo(3, this, "bleGetIpV4AddressFinishNotify", "ipAddress:" + ipAddress);

        int result = resultCode;
        if (resultCode == 0) {
            searchDeadline = System.currentTimeMillis() + 14000L;
            // IPアドレスが取得出来ている場合.
            if (ipAddress != null) {
                startDeviceSearch(ipAddress);
            } else {
                result = 35139859;
            }
        }
        processResultCode(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnectPeripheralFinish(@NonNull BleConnectTask task,
                                          @NonNull final BleConnectTask.BleConnectStatus bleConnectStatus,
                                          final int resultCode) {
        // 接続中の場合は再度処理を実行.
        if (35139863 == resultCode) {
            // Code 35139863 is retried on the main thread with the same status. If the retry
            // cannot start, a start-connection attempt shows the dialog for the original code, and
            // a force-stop attempt returns home.
            CNMLACmnLog.outObjectInfo(3, this,
                                      "bleConnectPeripheralFinishNotify", "デバイス接続を再度試行.");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int retryResultCode = 35139859;
                    if (printerDevice != null) {
                        BleConnectTask task = new BleConnectTask(printerDevice, bleConnectStatus);
                        task.listener = CNDEBleConnectingFragment.this;
                        retryResultCode = task.execute(false);
                    }

                    if (retryResultCode != 0) {
                        if (BleConnectTask.BleConnectStatus.START_CONNECTION == bleConnectStatus) {
                            // エラーダイアログ
                            handleErrorCode(CNDEBleConnectingFragment.this, resultCode);
                        } else if (BleConnectTask.BleConnectStatus.FORCE_STOP_CONNECTION == bleConnectStatus) {
                            switchFragment(AppContextHolder.homeScreen);
                        }
                    }
                }
            });

            return;
        }

        if (BleConnectTask.BleConnectStatus.START_CONNECTION == bleConnectStatus) {
            if (resultCode != 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // エラーダイアログ.
                        handleErrorCode(CNDEBleConnectingFragment.this, resultCode);
                    }
                });
            } else {
                // After a successful BLE connection, a new BleNetworkSetupTask replaces any
                // earlier one. The old task's listener is cleared first, so only the new task
                // reports to this fragment.
                int execTaskResult = 35139859;
                if (printerDevice != null) {
                    if (connectTask != null) {
                        connectTask.listener = null;
                        connectTask = null;
                    }
                    connectTask = new BleNetworkSetupTask(printerDevice);
                    connectTask.listener = CNDEBleConnectingFragment.this;
                    // Network setup runs at once from the direct-connect home screen, or for a
                    // printer whose connection type is Direct. Otherwise BleIpAddressTask first
                    // asks for the printer's address and reports to connectTask rather than to
                    // this fragment.
                    if (AppContextHolder.homeScreen == ScreenRouter.ScreenType.DIRECT_CONNECT) {
                        execTaskResult = connectTask.execute();
                    } else if ("Direct".equals(printerDevice.getConnectionType())) {
                        execTaskResult = connectTask.execute();
                    } else {
                        // IPアドレスの取得を試みる.
                        BleIpAddressTask addressTask = new BleIpAddressTask(connectTask.device, 1);
                        addressTask.listener = connectTask;
                        execTaskResult = addressTask.execute();
                    }
                }

                // The result is copied to a final local for the posted runnable. Only a failure to
                // start goes to processResultCode, on the main thread.
                final int finalResult = execTaskResult;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult != 0) {
                            processResultCode(finalResult);
                        }
                    }
                });
            }
        } else if (BleConnectTask.BleConnectStatus.FORCE_STOP_CONNECTION == bleConnectStatus) {
            // A failed force-stop connection keeps its own code. A successful one starts
            // BleForceStopConnectionTask, whose callbacks are onRandomNumberNotify and
            // onForceStopConnectionFinish. Any nonzero result leads home on the main thread.
            int result = 35139859;
            if (resultCode != 0) {
                result = resultCode;
            }

            if (resultCode == 0) {
                if (printerDevice != null) {
                    forceStopTask = new BleForceStopConnectionTask(printerDevice);
                    forceStopTask.listener = this;
                    result = forceStopTask.execute();
                }
            }

            if (result != 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switchFragment(AppContextHolder.homeScreen);
                    }
                });
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisconnectFinish(@NonNull BleDisconnectTask task, final int result) {
        // Reset設定(Force Stop)の処理
        if (resultCode == 35128064) {
            // Printerとの接続が維持出来ていた場合.
            if ((printerDevice != null) && printerDevice.isConnected()) {
                // 2秒後に Force Stop のタスク実行.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on a new Timer thread two seconds after the disconnect. It
                        // reconnects in FORCE_STOP_CONNECTION mode, and that outcome continues in
                        // onConnectPeripheralFinish.
                        BleConnectTask task = new BleConnectTask
                                (printerDevice, BleConnectTask.BleConnectStatus.FORCE_STOP_CONNECTION);
                        task.listener = CNDEBleConnectingFragment.this;

                        if (task.execute() != 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switchFragment(AppContextHolder.homeScreen);
                                }
                            });
                        }
                    }
                }, 2000L);
            } else {
                // Without a live connection the force-stop sequence is not attempted, and the
                // screen returns home.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switchFragment(AppContextHolder.homeScreen);
                    }
                });
            }
        } else if (resultCode != 0) {
            // These branches use the resultCode field that processResultCode stored when it began
            // the disconnect. Any other nonzero stored code shows its dialog through
            // handleErrorCode, and a stored 0 does nothing here.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // エラー表示.
                    handleErrorCode(CNDEBleConnectingFragment.this, CNDEBleConnectingFragment.this.resultCode);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSsidTypeResult(@NonNull BlePairingTask task, final SsidType ssidType, final int result) {
        // FIXED and PERSONAL SSID types end with 35139857, which after the disconnect shows the
        // connections-limit dialog. RANDOM asks to restart the direct access point. UNKNOWN ends
        // with 35139859. A null type matches no branch.
        if (ssidType == SsidType.FIXED_SSID
         || ssidType == SsidType.PERSONAL_SSID) {
            processResultCode(35139857);
        } else if (ssidType == SsidType.RANDOM_SSID) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // リセットダイアログを表示
                    showAlertDialog("BLE_RESTART_DIRECT_TAG",
                            R.string.ms_RestartDirectAP,
                            R.string.gl_Ok,
                            R.string.gl_Cancel,
                            true);
                }
            });
        } else if (ssidType == SsidType.UNKNOWN) {
            processResultCode(35139859);
        }
    }

    /**
     * 検索処理完了時の追加更新処理.
     *
     * @param device 検出したデバイス.
     */
    private void additionalUpdateDevice(@Nullable final CNMLDevice device) {
        // Records the device in foundDevice, so the failure dialog's dismissal can still proceed
        // with it. It then starts the additional update for the print function with scan in the
        // list. Return 3 goes straight to setDeviceInfo. Any other nonzero value shows the failure
        // dialog, whose dismissal also calls setDeviceInfo. On 0 the rest is left to
        // AdditionalUpdateListener.
        CNMLACmnLog.outObjectInfo(2, this, "[GATT]additionalUpdateDevice", "device:" + device);

        this.foundDevice = device;

        AdditionalUpdateListener listener = new AdditionalUpdateListener(this);

        ArrayList<FunctionType> list = new ArrayList<>(2);
        list.add(FunctionType.SCAN);

        AdditionalUpdater task = UpdaterFactory.createUpdater(list, FunctionType.PRINT, device, list);
        task.listener = listener;
        int sRet = task.start();
        if (sRet == 3) {
            setDeviceInfo(device);
        } else if (sRet != 0) {
            // 追加更新エラー
            showAlertDialog("SELECT_DEVICE_ADDITIONAL_ERROR_TAG",
                            R.string.gl_AdditionalUpdateFailure,
                            R.string.gl_Ok,
                            0,
                            true);
        }
    }

    /**
     * デバイス情報設定処理.
     *
     * @param device 検出したデバイス.
     */
    public final void setDeviceInfo(@Nullable final CNMLDevice device) {
        // Cancels the search timer so a pending SearchTimeoutTask cannot fire after success. Then,
        // on the main thread, it copies BLE details into the found device, makes it the selected
        // device and navigates.
        CNMLACmnLog.outObjectInfo(2, this, "[GATT]setInfoDevice", "device:" + device);
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // プログレス終了
                dismissProgress();

                ScreenRouter.ScreenType nextScreen = AppContextHolder.nextScreen;
                String wifiSsid = null;
                String wifiKey = null;
                BleDevice bleDevice = null;
                if (printerDevice != null) {
                    if (device instanceof BleDevice) {
                        bleDevice = (BleDevice) device;

                        // The printer's Bluetooth address, BLE name and SSID are copied from the
                        // BLE printer onto the device found over Wi-Fi.
                        String bdAddress = printerDevice.getBluetoothAddress();
                        bleDevice.getMap().put("BluetoothAddress", bdAddress);

                        String deviceName = printerDevice.getDeviceName();
                        bleDevice.getMap().put("BLEDeviceName", deviceName);

                        bleDevice.setSsid(printerDevice.getSsid());

                        if (isWifiMode) {
                            bleDevice.getMap().put("LastConnectedType", "LAN");
                            AnalyticsLogger.logDevice(91, bleDevice);
                            AnalyticsLogger.flush();
                        } else {
                            bleDevice.getMap().put("LastConnectedType", "Direct");
                            AnalyticsLogger.logDevice(92, bleDevice);
                            AnalyticsLogger.flush();
                        }
                        bleDevice.setConnected(printerDevice.isConnected());

                        // indexOf relies on equals. When a registered device matches and has a
                        // non-empty SSID, that SSID replaces the one just copied from the printer.
                        int index = CNMLDeviceManager.getRegisteredDevices().indexOf(bleDevice);
                        if (index > -1) {
                            CNMLDevice cnmlDevice = CNMLDeviceManager.getRegisteredDevices().get(index);
                            if (cnmlDevice instanceof BleDevice) {
                                BleDevice registeredDevice = (BleDevice) cnmlDevice;
                                String wifiSsidFromRegisterDevice = registeredDevice.getSsid();
                                if (!CNMLJCmnUtil.isEmpty(wifiSsidFromRegisterDevice)) {
                                    bleDevice.setSsid(wifiSsidFromRegisterDevice);
                                }
                            }
                        }

                        // ここで選択中デバイスを記録しておく
                        AppContextHolder.selectedDevice = bleDevice;

                        // If either getRssiOffset or getTouchLikeRssiDistance returns null, or no
                        // BleDevice was found, the next step goes to the sensitivity setting
                        // guide.
                        wifiSsid = LocationPermissionUtil.getRssiOffset(bleDevice);
                        wifiKey = LocationPermissionUtil.getTouchLikeRssiDistance(bleDevice);
                    }
                }

                // 接続情報が無い場合は感度設定ガイドへ
                if (wifiSsid == null || wifiKey == null) {
                    // The intended screen is kept in previousScreen, so it is not lost while the
                    // guide is shown instead.
                    AppContextHolder.previousScreen = nextScreen;
                    nextScreen = ScreenRouter.ScreenType.BLE001_SENSITIVITY_SETTING_GUIDE;
                }

                ScreenRouter.instance.navigateTo(nextScreen);
            }
        });
    }

    /**
     * ペアリング誘導ダイアログのリスナー.
     */
    public class PairingInductionDialogListener extends BaseDialogListener implements
                                                                                  CNDECustomDialog.DialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // The positive button starts disabled. The printer name fills the dialog, and the
            // Bluetooth settings link opens the system settings.
            if (tag != null && tag.equals("BLE_PAIRING_INDUCTION_TAG")) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                // プリンター名を表示.
                TextView textView = (TextView) dialog.findViewById(R.id.ble_pairing_printerName_Value);
                if (textView != null) {
                    if (printerDevice != null) {
                        textView.setText(printerDevice.getDeviceName());
                    }
                }
                textView = (TextView) dialog.findViewById(R.id.ble_pairing_bluetooth_setting);
                if (textView != null) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Bluetooth設定画面を表示する.
                            LocationPermissionUtil.openBluetoothSettings(getActivity());
                        }
                    });
                }
            }
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // ペアリングチェック停止
            stopCheckPairingTimer();
            // Advertiseチェック停止.
            stopCheckAdvertiseTimer();

            // Every dismissal stops both timers and the scan and clears pairingDialog, so onResume
            // no longer restarts the pairing check.
            if (dataFragment instanceof CNDEBleLollipopDataFragment) {
                ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
            }

            // ダイアログ情報を消去
            pairingDialog = null;

            // A null tag returns home.
            if (tag == null) {
                switchFragment(AppContextHolder.homeScreen);
                return;
            }

            // ペアリングダイアログを閉じた場合.
            if (tag.equals("BLE_PAIRING_INDUCTION_TAG")) {
                // which 1 starts the BLE connection the same way onActivityCreated does, and which
                // 2 returns home. Other values leave the screen as it is.
                if (which == 1) {
                    // 接続開始
                    BleConnectTask task =
                            new BleConnectTask(printerDevice, BleConnectTask.BleConnectStatus.START_CONNECTION);
                    task.listener = CNDEBleConnectingFragment.this;
                    int result = task.execute();
                    if (result != 0) {
                        showNoConnectionDialog();
                    } else {
                        // プログレス( 接続処理中）
                        showProgress("BLE_CONNECTING_TAG", R.string.gl_DeviceConnectProcessing, R.string.gl_Cancel, true);
                    }
                } else if (which == 2) {
                    switchFragment(AppContextHolder.homeScreen);
                }
            }
        }
    }

    /**
     * ランダム番号確認ダイアログのリスナー.
     */
    public class RandomNumberDialogListener extends BaseDialogListener implements
                                                                            CNDECustomDialog.DialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // 処理無し.
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // Any choice other than which 1 ends with 35128064, the same code a progress cancel
            // uses. After the disconnect, that code runs the force-stop sequence if the printer is
            // still connected.
            if (which != 1) {
                processResultCode(35128064);
                return;
            }

            // 実行中のタスクでWiFi設定を続行する.
            int result = 35139859;
            // The first existing task wins, in the order connectTask, setupTask, forceStopTask,
            // even when its SSID is null. For example, with connectTask present but ssid null, the
            // result stays 35139859 and goes to processResultCode.
            if (connectTask != null) {
                String ssid = connectTask.ssid;
                if (ssid != null) {
                    result = connectTask.device.startWifiSetup(ssid);
                }
            } else if (setupTask != null) {
                String ssid = setupTask.ssid;
                if (ssid != null) {
                    result = setupTask.device.startWifiSetup(ssid);
                }
            } else if (forceStopTask != null) {
                String ssid = forceStopTask.ssid;
                if (ssid != null) {
                    result = forceStopTask.device.startWifiSetup(ssid);
                }
            }

            if (result != 0) {
                processResultCode(result);
            }
        }
    }

    /**
     * 各種ダイアログのアクションリスナー
     */
    public class AlertDialogListener extends BaseDialogListener implements
                                                                 CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {

            // Every dialog shown through this listener closes the progress. Dialogs other than
            // restart-direct and advertise error also restore WifiUtil's session info first.
            if (tag.equals("BLE_RESTART_DIRECT_TAG")) {
                // プログレス停止
                dismissProgress();
            } else if (tag.equals("BLE_ADVERTISE_ERROR_TAG")) {
                // プログレス停止
                dismissProgress();
            } else {
                WifiUtil.restore(AppContextHolder.appContext);
                // プログレス停止
                dismissProgress();
            }
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // A null tag only clears the multi-click flag, which re-enables onBackKey.
            if (tag == null) {
                setClickedFlg(false);
                return;
            }

            // For restart-direct, which 1 starts Wi-Fi setup again with a new BleWifiSetupTask,
            // and anything else ends with 35128064.
            if (tag.equals("BLE_RESTART_DIRECT_TAG")) {
                if (which != 1) {
                    processResultCode(35128064);
                } else {
                    int result = 35139859;
                    if (printerDevice != null) {
                        if (setupTask != null) {
                            setupTask.listener = null;
                            setupTask = null;
                        }
                        setupTask = new BleWifiSetupTask(printerDevice);
                        setupTask.listener = CNDEBleConnectingFragment.this;
                        // The device's status callbacks go to the new task through its inner
                        // DeviceStatusCallback, and the task then reports to onWifiSetupFinish.
                        printerDevice.listener = setupTask.new DeviceStatusCallback();

                        String deviceSsid = printerDevice.getSsid();
                        setupTask.ssid = deviceSsid;
                        // With no known SSID the default setup starts. Otherwise setup targets the
                        // printer's current SSID, which is also kept in setupTask.ssid for
                        // RandomNumberDialogListener.
                        if (deviceSsid == null) {
                            result = setupTask.device.startWifiSetupDefault();
                        } else {
                            result = setupTask.device.startWifiSetup(deviceSsid);
                        }
                    }

                    // プログレス( 接続処理中）
                    showProgress("BLE_CONNECTING_TAG", R.string.gl_DeviceConnectProcessing, R.string.gl_Cancel, true);

                    // The progress is shown before the result is checked; an error dialog shown
                    // afterwards closes it in onDialogShown.
                    if (result != 0) {
                        processResultCode(result);
                    }
                }

            } else if (tag.equals("SELECT_DEVICE_ADDITIONAL_ERROR_TAG")) {
                // デバイス情報は既にあるので接続処理へ進む.
                setDeviceInfo(foundDevice);
            } else if (tag.equals("BLE_ADVERTISE_ERROR_TAG")) {
                // which 1 opens Bluetooth settings; the screen stays either way.
                if (which == 1) {
                    // Bluetooth設定画面を表示する.
                    LocationPermissionUtil.openBluetoothSettings(getActivity());
                }
            } else {

                // Printerとの接続が維持出来ていた場合.
                if ((printerDevice != null) && printerDevice.isConnected()) {
                    if (waitView != null) {
                        waitView.setVisibility(View.VISIBLE);
                    }
                    // For the remaining error dialogs, a still-connected printer enters the
                    // force-stop sequence under the wait view. If that cannot start, or the
                    // printer is not connected, the screen returns home.
                    BleConnectTask task = new BleConnectTask
                            (printerDevice, BleConnectTask.BleConnectStatus.FORCE_STOP_CONNECTION);
                    task.listener = CNDEBleConnectingFragment.this;

                    int result = task.execute();
                    if (result != 0) {
                        switchFragment(AppContextHolder.homeScreen);
                    }
                } else {
                    switchFragment(AppContextHolder.homeScreen);
                }
            }
        }
    }

    /**
     * 接続不可ダイアログのリスナー.
     */
    public class NoConnectionDialogListener extends BaseDialogListener implements
                                                                 CNDECustomDialog.DialogListener {

        @Override
        public void onDialogShown(final String tag, AlertDialog dialog) {
            // Fills the help layout with the no-connection message and links the help text to the
            // BLE direct help page. Tapping it also closes the dialog and returns home. Like
            // AlertDialogListener, it restores WifiUtil's session info and closes the progress.
            if (tag != null && tag.equals("SELECT_DEVICE_NO_CONNECTION_ERROR_TAG")) {
                TextView messageView = (TextView) dialog.findViewById(R.id.common_text_message);
                TextView helpView = (TextView) dialog.findViewById(R.id.common_text_help);
                if (messageView != null) {
                    messageView.setText(R.string.ms_DeviceStatus_NoConnection);
                }
                if (helpView != null) {
                    helpView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialogFragment(tag);
                            ViewUtil.openUrl(getActivity(), R.string.Common_HelpBleDirect);
                            switchFragment(AppContextHolder.homeScreen);
                        }
                    });
                }
                // SessionInfoの復帰.
                WifiUtil.restore(AppContextHolder.appContext);

                // プログレス停止
                dismissProgress();
            }
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // which 1 or 2 runs the force-stop sequence when the printer is still connected, and
            // otherwise returns home. Other values do nothing.
            if (tag != null && tag.equals("SELECT_DEVICE_NO_CONNECTION_ERROR_TAG")) {

                // 選択されたボタンで処理の分岐.
                if (which == 1 || which == 2) {
                    // Printerとの接続が維持出来ていた場合.
                    if ((printerDevice != null) && printerDevice.isConnected()) {
                        if (waitView != null) {
                            waitView.setVisibility(View.VISIBLE);
                        }

                        BleConnectTask task = new BleConnectTask
                                (printerDevice, BleConnectTask.BleConnectStatus.FORCE_STOP_CONNECTION);
                        task.listener = CNDEBleConnectingFragment.this;

                        int result = task.execute();
                        if (result != 0) {
                            switchFragment(AppContextHolder.homeScreen);
                        }
                    } else {
                        switchFragment(AppContextHolder.homeScreen);
                    }
                }
            }
        }
    }

    /**
     * プログレス表示用ダイアログリスナ.
     */
    public class ProgressDialogListener extends BaseDialogListener implements
                                                                      CNDEProgressDialog.ProgressDialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            CNMLACmnLog.outObjectInfo(2, this, "onOpenDialog", "[GATT]onOpenDialog");
            // Kept so UpdateProgressMessageTask can change the message; dismissProgress and a
            // cancel clear it again.
            progressAlertDialog = dialog;
        }

        @Override
        public void onDialogCancelled(String tag) {
            CNMLACmnLog.outObjectInfo(2, this, "onCancelDialog", "[GATT]onCancelDialog");

            // 接続中ProgressDialogのキャンセル
            if (tag.equals("BLE_CONNECTING_TAG")) {
                // プログレスダイアログを開放.
                progressDialog = null;
                progressAlertDialog = null;

                // 情報を復帰.
                WifiUtil.restore(AppContextHolder.appContext);

                // 検索を停止する.
                stopAllDeviceTracking(CNDEBleConnectingFragment.this);

                // Only the connecting progress reacts to cancel. It clears the dialog fields,
                // restores WifiUtil and stops every search. It then ends with 35128064, which
                // disconnects and then force-stops a printer that is still connected.
                processResultCode(35128064);
            }
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // 処理無し.
        }
    }

    /**
     * 実行結果のコード値から次の処理を行う.
     * @param resultCodeValue 実行結果のコード値
     */
    public final void processResultCode(final int resultCodeValue) {
        // Central exit for every outcome. The code is stored in the resultCode field, which
        // onDisconnectFinish and the error path read after the asynchronous disconnect. 0 starts a
        // BLE disconnect without setting a listener. 35139862 shows its dialog at once without
        // disconnecting. Any other code disconnects with this fragment as listener, so
        // onDisconnectFinish decides what follows.
        resultCode = resultCodeValue;

        if (resultCodeValue == 0) {
            // 正常終了の場合は切断タスク実行.
            if (printerDevice != null) {
                new BleDisconnectTask(printerDevice).execute();
            }
        } else if (resultCodeValue == 35139862) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // エラーダイアログ.
                    handleErrorCode(CNDEBleConnectingFragment.this, resultCodeValue);
                }
            });
        } else {
            int disconnectResult = 35139859;
            // 切断タスク実行.
            if (printerDevice != null) {
                BleDisconnectTask disconnectTask = new BleDisconnectTask(printerDevice);
                disconnectTask.listener = this;
                disconnectResult = disconnectTask.execute();
            }

            // When the disconnect cannot start, the dialog is chosen from the stored code, not
            // from the disconnect's own failure code.
            if (disconnectResult != 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // エラーダイアログ.
                        handleErrorCode(CNDEBleConnectingFragment.this, resultCode);
                    }
                });
            } else if (resultCodeValue == 35128064) {
                // Reset設定(Force Stop)切断の場合はWaitを表示する.
                FragmentActivity activity = getActivity();
                // For 35128064, all dialogs are closed and the wait view is shown while
                // onDisconnectFinish runs its two-second delay before reconnecting.
                if (activity instanceof MainActivity) {
                    MainActivity.dismissAllDialogs();
                }
                settingViewWait(View.VISIBLE);
            }
        }
    }

    /**
     * Printerとの接続が維持出来ていない場合.
     */
    public final void showNoConnectionDialog() {
        // The tag check avoids adding a second no-connection dialog when several failure paths end
        // here.
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null) {
            if (manager.findFragmentByTag("SELECT_DEVICE_NO_CONNECTION_ERROR_TAG") == null) {
                CNDECustomDialog dialog = CNDECustomDialog.newInstance(new NoConnectionDialogListener(),
                        null,
                        null,
                        getString(R.string.gl_Ok),
                        null,
                        R.layout.common_help_dialog,
                        true);
                dialog.addFragmentAllowingStateLoss(manager, "SELECT_DEVICE_NO_CONNECTION_ERROR_TAG");
            }
        }
    }

    /**
     * プログレスダイアログを表示する.
     * @param tag 表示するダイアログのタグ名
     * @param messageId 表示するメッセージのリソースID
     * @param buttonId 表示するボタンのリソースID
     * @param cancelable キャンセル可否
     * @return true 表示処理を行った場合 false 表示処理を行わなかった場合
     */
    public final boolean showProgress(@Nullable String tag,
                                    int messageId,
                                    int buttonId,
                                    boolean cancelable) {
        // Shows a progress dialog only when no fragment with the same tag is attached, and returns
        // whether one was added. A buttonId of 0 means no button. The new dialog replaces
        // progressDialog, and commitAllowingStateLoss lets it be added even after the activity
        // state is saved.
        CNMLACmnLog.outObjectInfo(2, this, "showProgress", "[GATT]showProgress");
        boolean isDone = false;

        // プログレスダイアログを表示する.
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null) {
            if (manager.findFragmentByTag(tag) == null) {
                // パラメータが0の場合ボタン文字列はnullを設定する。
                String button = null;
                if (buttonId != 0) {
                    button = getString(buttonId);
                }

                progressDialog =
                        CNDEProgressDialog.newInstance(
                                                       new ProgressDialogListener(),
                                                       null,
                                                       getString(messageId),
                                                       button,
                                                       100,
                                                       true,
                                                       cancelable);
                // ダイアログを表示.
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(progressDialog, tag);
                transaction.commitAllowingStateLoss();
                isDone = true;
            }
        }

        return isDone;
    }

    /**
     * プログレスダイアログを閉じる.
     */
    public final void dismissProgress() {
        // Closes only the dialog held in progressDialog, so nothing happens when that field is
        // already null, for example after a cancel cleared it. Both progress fields are cleared,
        // so later message updates are dropped.
        CNMLACmnLog.outObjectInfo(2, this, "closeProgress", "[GATT]closeProgress");
        if (progressDialog != null) {
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            progressDialog = null;
            progressAlertDialog = null;
        }
    }

    /**
     * アラートダイアログを表示する.
     * @param tag 表示するダイアログのタグ
     * @param messageId 表示するメッセージのリソースID
     * @param buttonId1 表示するボタンのリソースID
     * @param buttonId2 表示するボタンのリソースID 表示しない場合 0
     * @param isCancelable キャンセル可否
     */
    public final void showAlertDialog(@Nullable String tag,
                                 int messageId,
                                 int buttonId1,
                                 int buttonId2,
                                 boolean isCancelable) {
        // Nothing is shown when a fragment with the same tag is attached. Each alert gets a new
        // AlertDialogListener that branches on the tag.
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null) {
            if (manager.findFragmentByTag(tag) == null) {
                CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                        new AlertDialogListener(),
                        messageId,
                        buttonId1,
                        buttonId2,
                        isCancelable);

                DialogShower.show(manager, dialog, tag);
            }
        }
    }

    /**
     * Advertiseチェックを停止する.
     */
    public final void stopCheckAdvertiseTimer() {
        // Resets the advertise counter even when no timer is running, so the next check starts
        // from zero.
        CNMLACmnLog.outObjectInfo(2, this, "stopCheckAdvertiseTimer", "ADV検出タイマー[停止]");
        // ADV検出カウンターを初期化.
        advertiseCheckCount = 0;
        // ADV検出タイマー停止.
        if (advertiseTimer != null) {
            advertiseTimer.cancel();
            advertiseTimer = null;
        }
    }

    /**
     * ペアリングチェックを停止する.
     */
    public final void stopCheckPairingTimer() {
        // Can be called repeatedly: a null timer is skipped, and the field is cleared after
        // cancel.
        CNMLACmnLog.outObjectInfo(2, this, "stopCheckPairingTimer",
                "ペアリング確認タイマー[停止]");
        // ペアリングチェックタイマー停止.
        if (pairingTimer != null) {
            pairingTimer.cancel();
            pairingTimer = null;
        }
    }

    /**
     * 表示中のプログレスダイアログのメッセージを更新する.
     * @param message メッセージ文字列
     */
    public final void updateProgressMessage(@NonNull String message) {
        // Posting lets task and timer threads call this. The message is applied on the main thread
        // to whatever progress dialog is showing at that time.
        mainHandler.post(new UpdateProgressMessageTask(this, message));
    }

    /**
     * Wait Viewを設定する.
     * @param visibility ViewVisibility
     */
    public final void settingViewWait(int visibility) {
        // waitView stays null until onActivityCreated finds it, and then this call does nothing.
        if (waitView != null) {
            waitView.setVisibility(visibility);
        }
    }

    @Override
    public void onRandomNumberNotify(@NonNull final BleForceStopConnectionTask task, @NonNull final String randomNumber,
                                     final int result) {
        // BleForceStopConnectionTask calls this with the printer's random number. The dialog is
        // shown on the main thread whatever result is.
        CNMLACmnLog.outObjectMethod(3, this, "bleGetRandomNumberNotify", "from BleForceStopConnection");
        CNMLACmnLog.outObjectInfo(2, this, "bleGetRandomNumberNotify", "randomNumber = " + randomNumber +
                ", resultCode = " + result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showRandomNumberDialog(CNDEBleConnectingFragment.this, randomNumber);
            }
        });
    }

    /**
     * ランダム番号確認ダイアログを表示.
     * @param fragment  呼び出し元のフラグメント.
     * @param randomNumber  ランダム値.
     */
    public static void showRandomNumberDialog(
            CNDEBleConnectingFragment fragment, String randomNumber) {
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null) {
            if (manager.findFragmentByTag("BLE_RANDOM_NUMBER_CHECK_TAG") == null) {
                // The message is the check text, a blank line, then the number. The listener is an
                // inner instance bound to this fragment, so it can read the tasks' SSIDs.
                String message = StringUtil.concat(fragment.getString(R.string.ms_CheckRandomNumber), "\n\n",
                        randomNumber);
                CNDECustomDialog dialog = CNDECustomDialog.newInstance(
                        fragment.new RandomNumberDialogListener(),
                        null,
                        message,
                        fragment.getString(R.string.gl_Next),
                        fragment.getString(R.string.gl_Cancel),
                        R.layout.ble_random_number_dialog,
                        true);
                dialog.addFragmentAllowingStateLoss(manager, "BLE_RANDOM_NUMBER_CHECK_TAG");
            }
        }
    }

    /**
     * Advertiseエラーダイアログを表示.
     * @param fragment  呼び出し元のフラグメント.
     */
    public static void showAdvertiseErrorDialog(CNDEBleConnectingFragment fragment) {
        // Shown only when no dialog with this tag is attached. API level 27 and below get the
        // general message, Pie and later a Pie-specific one. Dismissal goes to
        // AlertDialogListener, where which 1 opens Bluetooth settings.
        FragmentManager manager = ScreenRouter.instance.getFragmentManager();
        if (manager != null) {
            if (manager.findFragmentByTag("BLE_ADVERTISE_ERROR_TAG") == null) {
                // Pie以降は専用のメッセージ.
                int messageId = Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
                        ? R.string.ms_BleAdvertiseError : R.string.ms_BleAdvertiseErrorForPie;
                CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                        fragment.new AlertDialogListener(),
                        messageId,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        true);
                dialog.addFragmentAllowingStateLoss(manager, "BLE_ADVERTISE_ERROR_TAG");
            }
        }
    }

    /**
     * 全てのデバイス探索停止・リスナー開放.
     * @param fragment  フラグメント
     */
    public static void stopAllDeviceTracking(CNDEBleConnectingFragment fragment) {
        // リスナー停止・トラッキング停止
        CNMLDeviceManager.setTrackingReceiver(null);
        // This helper is static so the timer task classes can call it with their owner fragment.
        // It clears and stops tracking, stops observing found and registered devices, cancels the
        // fragment's search timer, and clears the finder receiver before stopping the search.
        CNMLDeviceManager.cancelTrackingDevices();

        CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
        List<CNMLDevice> foundDeviceList = finder.getFoundDevices();
        if (!CNMLJCmnUtil.isEmpty(foundDeviceList)) {
            for (CNMLDevice device : foundDeviceList) {
                if (device != null) {
                    device.setObserveReceiver(null);
                    device.stopObserveDeviceStatus();
                }
            }
        }

        List<CNMLDevice> registeredDeviceList = CNMLDeviceManager.getRegisteredDevices();
        if (!CNMLJCmnUtil.isEmpty(registeredDeviceList)) {
            for (CNMLDevice device : registeredDeviceList) {
                if (device != null) {
                    device.setObserveReceiver(null);
                    device.stopObserveDeviceStatus();
                }
            }
        }

        // Cancelling searchTimer here keeps SearchTimeoutTask from firing once a result has
        // arrived in the receiver.
        if (fragment.searchTimer != null) {
            fragment.searchTimer.cancel();
            fragment.searchTimer = null;
        }

        finder.setReceiver(null);
        // 全ての探索を停止
        finder.stopFindDevice();
    }

    /**
     * 各種ダイアログ処理分岐.
     * @param fragment  フラグメント
     * @param errorCode エラーコード値
     */
    public static void handleErrorCode(CNDEBleConnectingFragment fragment, int errorCode) {
        // Maps a code to a dialog after closing every dialog MainActivity has open. 35128064 shows
        // no dialog: a still-connected printer enters the force-stop sequence under the wait view,
        // and otherwise the screen returns home. Each other listed code picks its own message and
        // tag. Any unlisted code, such as 35139859, falls back to the no-connection dialog.
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof MainActivity) {
            MainActivity.dismissAllDialogs();
        }

        // リザルトコードに応じたダイアログを表示する.
        int messageId;
        String tag;
        int okId = R.string.gl_Ok;
        int cancelId = 0;
        boolean isCancelable = true;
        if (errorCode == 35128064) {
            // Reset設定(Force Stop)の場合
            if (fragment.printerDevice != null && fragment.printerDevice.isConnected()) {
                fragment.settingViewWait(View.VISIBLE);

                BleConnectTask task = new BleConnectTask
                        (fragment.printerDevice, BleConnectTask.BleConnectStatus.FORCE_STOP_CONNECTION);
                task.listener = fragment;

                int result = task.execute();
                if (result != 0) {
                    fragment.switchFragment(AppContextHolder.homeScreen);
                }
            } else {
                fragment.switchFragment(AppContextHolder.homeScreen);
            }
            return;
        } else if (errorCode == 35139840) {
            messageId = R.string.ms_DisableBluetooth;
            tag = "BLE_OFF_TAG";
        } else if (errorCode == 35128065
                || errorCode == 35128066
                || errorCode == 35128067) {
            messageId = R.string.ms_DeviceLoginError;
            tag = "BLE_LOGIN_UNAVAILABLE";
        } else if (errorCode == 35139845) {
            messageId = R.string.ms_DeviceAuthenticationError;
            tag = "BLE_LOGIN_USER_INFO_ERROR";
        } else if (errorCode == 35139846) {
            messageId = R.string.ms_DevicePermissionError;
            tag = "BLE_PERMISSION_ERROR";
        } else if (errorCode == 35139849) {
            // ダイレクト接続
            messageId = R.string.ms_DirectConnectionOtherUserUsedError;
            tag = "BLE_OTHER_USER_USED_ERROR";
        } else if (errorCode == 35139857) {
            // ダイレクト接続
            messageId = R.string.ms_DirectConnectionMaxError;
            tag = "BLE_CONNECTIONS_LIMIT_ERROR";
        } else if (errorCode == 35139856) {
            // ダイレクト接続
            messageId = R.string.ms_EndDirectConnectionOtherUserUsed;
            tag = "BLE_CANNOT_STOP_DIRECT_AP_ERROR";
        } else {
            messageId = R.string.ms_DeviceStatus_NoConnection;
            tag = "SELECT_DEVICE_NO_CONNECTION_ERROR_TAG";
        }
        // 接続障害ダイアログを表示.
        if ("SELECT_DEVICE_NO_CONNECTION_ERROR_TAG".equals(tag)) {
            // The no-connection case uses its custom layout with a help link. Every other tag gets
            // a cancelable alert with only an OK button.
            fragment.showNoConnectionDialog();
        } else {
            fragment.showAlertDialog(tag, messageId, okId, cancelId, isCancelable);
        }
    }
}
