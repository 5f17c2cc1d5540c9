/*
 * Runs the screen that starts or ends a direct connection to a printer saved in the
 * "DirectConnectingDevice" preferences. With no saved device, the button opens the search screen.
 * With a saved device, the button scans for it under a 10-second timer, and the data fragment's
 * report hands off to connect, pairing and random-number tasks whose callbacks come back to this
 * fragment. Failures go through applyStatus, which stores the code in statusCode and disconnects,
 * and onDisconnected later shows the alert for that stored code. Most callbacks post their UI work
 * to the main-looper handler, and the inherited mClickedFlg guard blocks extra clicks while work
 * is pending.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import j8.AppContextHolder;

import blecontrol.BleConnectTask;
import blecontrol.BleDisconnectTask;
import blecontrol.BlePairingTask;
import blecontrol.BleRandomNumberTask;

import bledevice.BleDevice;

import bleui.ConnectionFailedTask;
import bleui.DeviceConnectedTask;
import n7.DialogShower;
import bleui.ProximityTimeoutTask2;
import bleui.ResultRunnable;
import bleui.RetryRunnable;

import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;


import dialoglistener.BaseDialogListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

import strings.StringUtil;

import util.ViewUtil;

/**
 * Implements the listener interfaces of the connect, disconnect and random-number tasks and of the
 * data fragment, so each of those objects reports straight back to this fragment.
 */
public class CNDEBleDirectConnectionFragment extends CNDEBaseFragment implements View.OnClickListener,
        BleConnectTask.BleConnectListener, BleDisconnectTask.DisconnectListener,
        CNMLBaseDataFragment.ItemListener, BleRandomNumberTask.RandomNumberListener {

    /**
     * Each alert tag is also the FragmentManager tag, so showAlertIfAbsent shows at most one
     * dialog per tag. Dismissing any alert with a non-null tag makes AlertDialogHandler clear the
     * saved device and return to the top screen.
     */
    private static final String ALERT_TAG_LOGIN_USER_INFO_ERROR = "BLE_LOGIN_USER_INFO_ERROR";

    private static final String ALERT_TAG_CANNOT_STOP_DIRECT_AP_ERROR = "BLE_CANNOT_STOP_DIRECT_AP_ERROR";

    private static final String ALERT_TAG_OTHER_USER_USED_ERROR = "BLE_OTHER_USER_USED_ERROR";

    private static final String ALERT_TAG_CONNECTIONS_LIMIT_ERROR = "BLE_CONNECTIONS_LIMIT_ERROR";

    private static final String ALERT_TAG_PERMISSION_ERROR = "BLE_PERMISSION_ERROR";

    private static final String ALERT_TAG_LOGIN_UNAVAILABLE = "BLE_LOGIN_UNAVAILABLE";

    private static final String ALERT_TAG_BLUETOOTH_OFF = "BLE_OFF_TAG";

    public static final int ZERO = 0;

    @Nullable
    public LinearLayout titleLayout = null;

    @Nullable
    public ImageView titleImage = null;

    public ImageView bleImage = null;

    @Nullable
    public TextView connectionStateText = null;

    @Nullable
    public LinearLayout connectingFrame = null;

    @Nullable
    public TextView connectingPrinterName = null;

    @Nullable
    public ImageView buttonImage = null;

    @Nullable
    public TextView buttonText = null;

    @Nullable
    public TextView wifiGuideText = null;

    @Nullable
    public View spaceLeft = null;

    @Nullable
    public View spaceRight = null;

    @Nullable
    public LinearLayout waitLayout = null;

    /**
     * Built from the saved preferences in onActivityCreated; null switches the button between
     * starting a search and ending the connection.
     */
    @Nullable
    public BleDevice bleDevice = null;

    /**
     * Set only through bindDataFragment, and only when the tagged data fragment is a
     * CNDEBleLollipopDataFragment; its scan results arrive in onItemChanged.
     */
    @Nullable
    public CNMLBaseDataFragment dataFragment = null;

    /**
     * Bound to the main looper so the Runnables posted from task callbacks run on the UI thread,
     * where views and dialogs can be touched.
     */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Dismissed and cleared when an alert appears or the random number check succeeds, and cleared
     * without dismissing when the stop dialog is cancelled.
     */
    @Nullable
    public CNDEProgressDialog progressDialog = null;

    /**
     * Set under this object's lock when the data fragment reports status 0.
     */
    public boolean isConnected = false;

    /**
     * Created after a STOP_CONNECTION result with status 0; it receives the pairing callbacks and
     * holds the random number and pairing task used when the user confirms the dialog.
     */
    @Nullable
    public BleRandomNumberTask randomNumberTask = null;

    /**
     * Last code passed to applyStatus; onDisconnected reads it to pick the alert, so it has to be
     * set before the disconnect task starts. It starts at the same value used as the default
     * failure status elsewhere.
     */
    public int statusCode = 35139859;

    /**
     * A non-null tag looks up the data fragment and registers this fragment as its listener only
     * when the result is a CNDEBleLollipopDataFragment; a null tag unregisters and drops the
     * current one, as onDestroy does.
     */
    public final void bindDataFragment(@Nullable String tag) {
        if (null != tag) {
            CNMLBaseDataFragment data = ScreenRouter.instance.getDataFragment(tag);
            if (data instanceof CNDEBleLollipopDataFragment) {
                dataFragment = data;
                dataFragment.addListener(this);
            }
        } else {
            if (null != dataFragment) {
                dataFragment.removeListener(this);
                dataFragment = null;
            }
        }
    }

    public class AlertDialogHandler extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        /**
         * A null tag only releases the click guard. Every tagged alert ends the flow by clearing
         * the saved device and returning to the top screen, and it leaves the guard set so no
         * click runs during the transition.
         */
        @Override
        public void onDialogDismissed(String tag, int which) {
            if (null == tag) {
                setClickedFlg(false);
            } else {
                clearSavedDevices();
                ScreenRouter.instance.navigateTo(ScreenRouter.ScreenType.TOP001_TOP, null, null);
                setClickedFlg(true);
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // Hides the wait view, which also releases the click guard once the posted work runs,
            // and dismisses any progress dialog so it does not stay under the alert.
            settingViewWait(View.INVISIBLE);
            if (null != progressDialog) {
                Dialog progress = progressDialog.getDialog();
                if (null != progress) {
                    progress.dismiss();
                }
                progressDialog = null;
            }
        }
    }

    public class ProgressDialogHandler extends BaseDialogListener implements CNDEProgressDialog.ProgressDialogListener {
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
        }

        @Override
        public void onDialogCancelled(String tag) {
            // Only the dialog tagged BLE_STOP_DIRECT_CONNECT leads to the top screen; cancelling a
            // dialog with any other tag does nothing here.
            if (tag.equals("BLE_STOP_DIRECT_CONNECT")) {
                progressDialog = null;
                ScreenRouter.instance.navigateTo(ScreenRouter.ScreenType.TOP001_TOP, null, null);
            }
        }
    }

    public class RandomNumberDialogHandler extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            // Button value 1 pairs with the displayed number; any other value ends the flow
            // through showErrorDialog.
            switch (which) {
                case 1:
                    // Starts at the default failure status, so a missing task or number is
                    // reported through applyStatus instead of doing nothing.
                    int tmpStatus = 35139859;
                    if (null != randomNumberTask && null != randomNumberTask.randomNumber) {
                        tmpStatus = randomNumberTask.pairingTask.pair(randomNumberTask.randomNumber);
                    }

                    // Pairingタスクの起動がNGの場合はエラー表示
                    if (0 != tmpStatus) {
                        applyStatus(CNDEBleDirectConnectionFragment.this, tmpStatus);
                    }

                    break;
                default:
                    // This code makes showErrorDialog skip the alert: it clears the selected
                    // device and goes straight to the top screen.
                    showErrorDialog(35128064);
                    mClickedFlg = false;
                    break;
            }
        }
    }

    /**
     * Maps an error code to a message resource and an alert tag; unknown codes fall back to the
     * no-connection message. For example, 35139845 shows ms_DeviceAuthenticationError under
     * ALERT_TAG_LOGIN_USER_INFO_ERROR, and dismissing it clears the saved device because the tag
     * is non-null.
     */
    public final void showErrorDialog(int errorCode) {
        FragmentActivity activity = getActivity();
        // Hides the activity's wait view first so it does not remain over the alert or the next
        // screen.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setWaitVisibility(View.GONE);
        }

        // These starting values are overwritten by every branch that goes on to show an alert.
        int msg = R.string.ms_DirectConnectionMaxError;
        String alertTag = ALERT_TAG_CONNECTIONS_LIMIT_ERROR;
        if (errorCode == 35128064) {
            ViewUtil.selectedDeviceInfo = null;
            ScreenRouter.instance.navigateTo(ScreenRouter.ScreenType.TOP001_TOP, null, null);
            return;
        } else if (errorCode == 35139840) {
            msg = R.string.ms_DisableBluetooth;
            alertTag = ALERT_TAG_BLUETOOTH_OFF;
        } else if (errorCode == 35139845) {
            msg = R.string.ms_DeviceAuthenticationError;
            alertTag = ALERT_TAG_LOGIN_USER_INFO_ERROR;
        } else if (errorCode == 35139846) {
            msg = R.string.ms_DevicePermissionError;
            alertTag = ALERT_TAG_PERMISSION_ERROR;
        } else if (errorCode == 35139849) {
            msg = R.string.ms_DirectConnectionOtherUserUsedError;
            alertTag = ALERT_TAG_OTHER_USER_USED_ERROR;
        } else if (errorCode == 35139857) {
            msg = R.string.ms_DirectConnectionMaxError;
            alertTag = ALERT_TAG_CONNECTIONS_LIMIT_ERROR;
        } else if (errorCode == 35139856) {
            msg = R.string.ms_EndDirectConnectionOtherUserUsed;
            alertTag = ALERT_TAG_CANNOT_STOP_DIRECT_AP_ERROR;
        } else if (errorCode == 35128065 ||
                errorCode == 35128066 ||
                errorCode == 35128067) {
            msg = R.string.ms_DeviceLoginError;
            alertTag = ALERT_TAG_LOGIN_UNAVAILABLE;
        } else {
            msg = R.string.ms_DeviceStatus_NoConnection;
            alertTag = "SELECT_DEVICE_NO_CONNECTION_ERROR_TAG";
        }
        // Shown only if no fragment already holds the tag, so repeated failures with the same code
        // produce one dialog.
        showAlertIfAbsent(alertTag, msg, R.string.gl_Ok, 0 , true);
    }

    /**
     * Returns false and shows nothing when the tag is null, no fragment manager is available, or a
     * fragment with that tag already exists. Otherwise it shows a new alert wired to
     * AlertDialogHandler and returns true.
     */
    public final boolean showAlertIfAbsent(@Nullable String tag,
                                      int messageId,
                                      int id_positive,
                                      int id_negative,
                                      boolean isCancel) {
        FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
        if (null == tag || null == fragmentManager || null != fragmentManager.findFragmentByTag(tag)) {
            return false;
        }

        AlertDialogHandler listener = new AlertDialogHandler();
        CNDEAlertDialog dlg = CNDEAlertDialog.newInstanceById(listener, messageId, id_positive, id_negative, isCancel);
        DialogShower.show(fragmentManager, dlg, tag);

        return true;
    }

    /**
     * Delay in milliseconds, 10 seconds, between starting the scan and running
     * ProximityTimeoutTask2.
     */
    private static final int WAIT_TIME = 10000;

    /**
     * Cancels and drops the timer so a late timeout does not run after the device reports, the
     * scan fails or the screen pauses; does nothing when no timer is set.
     */
    public final void cancelProximityTimer() {
        if (null != proximityTimer) {
            proximityTimer.cancel();
            proximityTimer = null;
        }
    }

    @Nullable
    public Timer proximityTimer = null;

    /**
     * For status 0, marks the connection, stops the timer and scan, releases the device object and
     * posts DeviceConnectedTask. For status 3, stops the timer and scan and posts
     * ConnectionFailedTask. Other statuses are ignored.
     */
    @Override
    public void onItemChanged(CNMLBaseDataFragment dataFragment, int status,
                              Object o, int listPosition) {
        // The cast runs before the switch, so the data fragment must pass a CNMLDevice or null. A
        // null item fails the instanceof check, and status 0 then posts nothing.
        CNMLDevice target = (CNMLDevice) o;
        switch (status) {
            case 0:
                synchronized (this) {
                    isConnected = true;
                }

                cancelProximityTimer();

                if (target instanceof BleDevice) {
                    BleDevice device = (BleDevice) target;
                    device.release();

                    // Scan を停止
                    if (this.dataFragment instanceof CNDEBleLollipopDataFragment) {
                        ((CNDEBleLollipopDataFragment)this.dataFragment).stopScanDevices();
                    }

                    handler.post(new DeviceConnectedTask(this, device));
                }
                break;

            case 3:
                // Status 3 is handled only while a CNDEBleLollipopDataFragment is bound; otherwise
                // the timer keeps running.
                if (this.dataFragment instanceof CNDEBleLollipopDataFragment) {
                    cancelProximityTimer();

                    // Scan を停止
                    ((CNDEBleLollipopDataFragment)this.dataFragment).stopScanDevices();

                    handler.post(new ConnectionFailedTask(this));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Stores code in statusCode and acts on it. Code 0 disconnects without a listener, so no alert
     * follows. Code 35139862 posts ResultRunnable. Any other code disconnects with this fragment
     * as listener, so onDisconnected shows the alert for the stored code. For example, 35139845
     * with a device whose disconnect returns 0 ends in the ms_DeviceAuthenticationError alert.
     */
    public static void applyStatus(CNDEBleDirectConnectionFragment fragment, int code) {
        final int tmpCode = code;
        fragment.statusCode = tmpCode;
        if (0 == code) {
            if (null != fragment.bleDevice) {
                BleDisconnectTask task = new BleDisconnectTask(fragment.bleDevice);
                task.execute();
            }
        } else if (tmpCode == 35139862) {
            fragment.handler.post(new ResultRunnable(fragment, tmpCode));
        } else {
            // Starts at the default failure status, so with no device, or a disconnect that fails
            // to start, RetryRunnable is posted instead of waiting for onDisconnected.
            int tmpStatus = 35139859;
            if (null != fragment.bleDevice) {
                BleDisconnectTask task = new BleDisconnectTask(fragment.bleDevice);
                task.disconnectListener = fragment;
                tmpStatus = task.execute();
            }

            if (0 != tmpStatus) {
                fragment.handler.post(new RetryRunnable(fragment));
            }
        }
    }

    /**
     * Posts the dialog work to the main thread. It returns without showing anything when no
     * fragment manager exists or the dialog tag is already present, so repeated callbacks show
     * only one dialog.
     */
    @Override
    public void onRandomNumberReceived(@NonNull final BleRandomNumberTask task,
                                       @NonNull final String randomNumber, final int status) {
        // 乱数ダイアログ表示
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = ScreenRouter.instance.getFragmentManager();
                if (fm == null) {
                    return;
                }

                // 認証番号確認ダイアログを表示
                if (null != fm.findFragmentByTag("BLE_RANDOM_NUMBER_CHECK_TAG")) {
                    return;
                }

                String message = getString(R.string.ms_CheckRandomNumber);
                // The number goes after a blank line below the prompt text.
                message = StringUtil.concat(message, "\n\n", randomNumber);

                CNDECustomDialog dlg = CNDECustomDialog.newInstance(new RandomNumberDialogHandler(),
                        null, message, getString(R.string.gl_Next), getString(R.string.gl_Cancel),
                        R.layout.ble_random_number_dialog, true);
                dlg.addFragmentAllowingStateLoss(fm, "BLE_RANDOM_NUMBER_CHECK_TAG");
            }
        });
    }

    /**
     * Clears the saved device before looking at the result, so a failed check also leaves no
     * device saved. Failures go through applyStatus; success dismisses the progress dialog and
     * returns to the top screen.
     */
    @Override
    public void onRandomNumberChecked(@NonNull BleRandomNumberTask task, final int status) {
        clearSavedDevices();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status != 0) {
                    applyStatus(CNDEBleDirectConnectionFragment.this, status);
                    return;
                }
                if (null != progressDialog) {
                    Dialog progress = progressDialog.getDialog();
                    if (null != progress) {
                        progress.dismiss();
                    }
                    progressDialog = null;
                }
                ScreenRouter.instance.navigateTo(ScreenRouter.ScreenType.TOP001_TOP, null, null);
            }
        });
    }

    @Override
    public void onBleConnectFinished(@NonNull BleConnectTask task, @NonNull final BleConnectTask.BleConnectStatus connectStatus, final int status) {
        // Status 35139863 starts one more connect on the main thread, using a new task with the
        // same connection status. Other results matter only for STOP_CONNECTION; any other
        // connection status is ignored.
        if (35139863 == status) {
            // 1回リトライする
            CNMLACmnLog.outObjectInfo(3, this, "bleConnectPeripheralFinishNotify", "デバイス接続を再度試行.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the retry cannot start, the alert reports the first attempt's status, not
                    // the retry's.
                    int tmpStatus = 35139859;
                    if (null != bleDevice) {
                        BleConnectTask task =
                                new BleConnectTask(bleDevice, connectStatus);
                        task.listener = CNDEBleDirectConnectionFragment.this;
                        tmpStatus = task.connect(false);
                    }

                    // リトライ失敗
                    // 切断されている場合のみステータスを反映
                    if (0 != tmpStatus && connectStatus == BleConnectTask.BleConnectStatus.STOP_CONNECTION) {
                        showErrorDialog(status);
                    }
                }
            });
        } else if (connectStatus == BleConnectTask.BleConnectStatus.STOP_CONNECTION) {
            // 切断の場合
            if (0 != status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(status);
                    }
                });
            } else {
                // 切断成功した場合、ペアリングタスクを始動する
                int tmpStatus = 35139859;
                // Chains the tasks: the pairing task reports to randomNumberTask, which reports
                // back here through onRandomNumberReceived and onRandomNumberChecked.
                if (null != bleDevice) {
                    randomNumberTask = new BleRandomNumberTask(bleDevice);
                    randomNumberTask.randomNumberListener = this;
                    BlePairingTask pairingTask = new BlePairingTask(bleDevice, 1);
                    pairingTask.pairingListener = randomNumberTask;
                    tmpStatus = pairingTask.execute();
                }

                // Pairingタスクの起動がNGの場合はエラー表示
                final int tmpStatus2 = tmpStatus;
                // The start result is checked on the main thread, and any failure is reported with
                // the default status rather than the one the pairing task returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (0 != tmpStatus2) {
                            applyStatus(CNDEBleDirectConnectionFragment.this, 35139859);
                        }
                    }
                });
            }
        }
    }

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.DIRECT_CONNECT;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindDataFragment("BLE_DIRECT_DATA");

        // Used without a null check, so this has to run while the fragment is attached.
        FragmentActivity activity = getActivity();
        titleLayout = (LinearLayout) activity.findViewById(R.id.oth_direct_linear_title);
        titleImage = (ImageView) activity.findViewById(R.id.oth_direct_img_title);
        TextView titleText = (TextView) activity.findViewById(R.id.oth_direct_text_title);
        bleImage = (ImageView) activity.findViewById(R.id.oth_direct_img_ble);
        connectionStateText = (TextView) activity.findViewById(R.id.oth_direct_text_ConnectionState);
        connectingFrame = (LinearLayout) activity.findViewById(R.id.oth_direct_frame_ConnectingPrinter);
        connectingPrinterName = (TextView) activity.findViewById(R.id.oth_direct_text_ConnectingPrinterName);
        buttonImage = (ImageView) activity.findViewById(R.id.oth_direct_img_btn);
        buttonText = (TextView) activity.findViewById(R.id.oth_direct_text_btn);
        wifiGuideText = (TextView) activity.findViewById(R.id.oth_direct_text_wifiGuide);
        waitLayout = (LinearLayout) activity.findViewById(R.id.bleDirectConnection_include_wait);
        spaceLeft = activity.findViewById(R.id.oth_direct_space_left);
        spaceRight = activity.findViewById(R.id.oth_direct_space_right);

        // 画像 設定
        ViewUtil.setImageResource(titleImage, R.drawable.ic_common_navibtn_back);
        ViewUtil.setBackgroundResource(buttonImage, R.drawable.d_oth001_selector_direct_button);
        ViewUtil.setImageResource(bleImage, R.drawable.d_common_ble);

        // 戻るボタン
        if (null != titleLayout) {
            titleLayout.setOnClickListener(this);
        }

        // ON/OFFボタン
        if (null != buttonImage) {
            buttonImage.setOnClickListener(this);
        }

        // BLEデバイス取得
        SharedPreferences pref = AppContextHolder.context.getSharedPreferences(
                "DirectConnectingDevice",
                Context.MODE_PRIVATE);
        // Only non-null keys with String values are copied. deviceData stays null when there are
        // no such entries, so an empty store leaves bleDevice null and the Start state is shown.
        HashMap<String, String> deviceData = null;
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (null == key || !(value instanceof String)) {
                continue;
            }

            if (null == deviceData) {
                deviceData = new HashMap<String, String>();
            }
            deviceData.put(key, (String) value);
        }
        if (null != deviceData) {
            bleDevice = new BleDevice(deviceData);
        }
        if (null == bleDevice) {
            if (null != buttonText && null != connectionStateText) {
                buttonText.setText(R.string.gl_Start);
                connectionStateText.setText(R.string.gl_ConnectionStateDisconnected);
            }
            if (null != connectingFrame) {
                connectingFrame.setVisibility(View.INVISIBLE);
            }
        } else {
            if (null != buttonText && null != connectionStateText) {
                buttonText.setText(R.string.gl_End);
                connectionStateText.setText(R.string.gl_ConnectionStateConnecting);
                if (null != connectingPrinterName) {
                    connectingPrinterName.setText(bleDevice.getDeviceName());
                }
            }
            if (null != wifiGuideText) {
                wifiGuideText.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean onBackKey() {
        if (mClickedFlg) {
            // クリック制御中は処理しない
            return true;
        }

        mClickedFlg = true;
        ScreenRouter.instance.navigateBack(AppContextHolder.backTarget);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        if (mClickedFlg) {
            // クリック制御中は処理しない
            return;
        }

        // The title tap goes to onBackKey before the guard is set here, because onBackKey checks
        // and sets the guard itself.
        if (view.getId() == R.id.oth_direct_linear_title) {
            onBackKey();
            return;
        }

        mClickedFlg = true;

        // ボタン
        if (view.getId() == R.id.oth_direct_img_btn) {
            // With no saved device, records this screen as the last fragment type and opens the
            // search screen; the guard stays set across the navigation.
            if (null == bleDevice) {
                // 直接接続 開始
                AppContextHolder.lastFragmentType = getFragmentType();
                ScreenRouter.instance.navigateTo(ScreenRouter.ScreenType.BLE001_SEARCH, null, null);
            } else {
                // 直接接続 終了
                int status = 35139859;
                // With a saved device, ending the connection starts by scanning for it. The wait
                // view and the timer start only if the scan started; otherwise 35139859 matches no
                // branch in showErrorDialog and the no-connection message appears.
                if (null != dataFragment && dataFragment instanceof CNDEBleLollipopDataFragment) {
                    status = ((CNDEBleLollipopDataFragment) dataFragment).startScanDevices(bleDevice, false);
                }
                if (0 == status) {
                    settingViewWait(View.VISIBLE);

                    // 選択したデバイスの近接検知のタイムアウト時間を設定する
                    CNMLACmnLog.outObjectMethod(2, this, "startTargetDeviceProximityTimer");
                    // Any earlier timer is cancelled first, so only one timeout is pending.
                    cancelProximityTimer();

                    proximityTimer = new Timer();
                    proximityTimer.schedule(new ProximityTimeoutTask2(this), WAIT_TIME);
                } else {
                    showErrorDialog(35139859);
                }
            }
        } else {
            // A click on any other view releases the guard again.
            mClickedFlg = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.spaceLeft == null || this.spaceRight == null) {
            return;
        }
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                this.spaceLeft.getLayoutParams().width, this.spaceLeft.getLayoutParams().height,
                getResources().getInteger(R.integer.oth_direct_button_and_message_space_weight));
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                this.spaceRight.getLayoutParams().width, this.spaceRight.getLayoutParams().height,
                getResources().getInteger(R.integer.oth_direct_button_and_message_space_weight));
        this.spaceLeft.setLayoutParams(leftParams);
        this.spaceRight.setLayoutParams(rightParams);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oth_direct_connection, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        bindDataFragment(null);

        if (null != randomNumberTask) {
            randomNumberTask.randomNumberListener = null;
            randomNumberTask = null;
        }

        BleDevice device = bleDevice;
        if (null != device) {
            device.listener = null;
            device.release();
            bleDevice = null;
        }

        ViewUtil.releaseImage(titleImage);
        ViewUtil.releaseImage(buttonImage);
        ViewUtil.releaseImage(bleImage);
        ViewUtil.releaseImage(waitLayout);

        titleImage = null;
        buttonImage = null;
        bleImage = null;
        waitLayout = null;
    }

    @Override
    public void onDisconnected(@NonNull BleDisconnectTask task, int status) {
        if (statusCode != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(statusCode);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        settingViewWait(View.INVISIBLE);

        cancelProximityTimer();

        if (null != dataFragment && dataFragment instanceof CNDEBleLollipopDataFragment) {
            ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows or hides the wait view and updates the click control flag.
     *
     * @param visibility can be {@link View#VISIBLE}, {@link View#INVISIBLE} and {@link View#GONE}.
     */
    public final void settingViewWait(final int visibility) {
        CNMLACmnLog.outObjectMethod(2, this, "settingViewWait");
        // The work is posted, so the guard and visibility change only after the current
        // main-thread message; when waitLayout is null, neither changes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != waitLayout) {
                    if (visibility == View.VISIBLE) {
                        mClickedFlg = true;
                    } else {
                        mClickedFlg = false;
                    }
                    waitLayout.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * Removes every entry from the store that onActivityCreated reads, so the screen shows the
     * Start state the next time it is created; commit writes synchronously.
     */
    public final void clearSavedDevices() {
        AppContextHolder.context.getSharedPreferences(
                "DirectConnectingDevice",
                Context.MODE_PRIVATE)
                .edit().clear().commit();
    }
}
