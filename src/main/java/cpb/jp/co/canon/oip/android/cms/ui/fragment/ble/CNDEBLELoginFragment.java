/*
 * Runs a Bluetooth LE login screen. It scans for nearby devices through a shared login data
 * fragment and lists the results, and for the device held in peripheral it drives a connect task,
 * then a control-panel unlock task that may ask the user to confirm a random number.
 * onActivityCreated finds the views and attaches the data fragment. onResume starts a search
 * unless one of several alerts is pending, and onPause stops it unless the login progress dialog
 * is showing. A search is governed by two Timers: a one-shot 18 second timeout and a 500 ms list
 * refresh. The fields peripheral, connectTask, unlockTask and progressDialog are shared by the
 * callbacks and the dialog listeners, and each path that ends a login clears listeners and
 * releases the peripheral.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import progress.DeviceHolder;

import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLoginDataFragment;

import bledevice.BleDevice;
import devicelist.DeviceListAdapter;
import j8.AppContextHolder;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import blelogin.BleChipTypeTask;
import blelogin.DeviceSearchResultTask;
import n7.DialogShower;
import blelogin.RefreshTask;
import blelogin.SearchErrorTask;
import blelogin.SearchTimeoutTask;
import blecontrol.BleConnectTask;
import blecontrol.BleUnlockControlPanelTask;
import util.ViewUtil;
import analytics.AnalyticsLogger;
import v4.LocationPermissionUtil;
import v6.PrefValueStore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * BLEログイン画面.
 */
public class CNDEBLELoginFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements
        View.OnClickListener,
        CNMLBaseDataFragment.ItemListener,
        BleConnectTask.BleConnectListener,
        BleUnlockControlPanelTask.UnlockListener,
        CNDEBleLoginDataFragment.LoginListener {

    /**
     * エラー無し.
     */
    public static final int NO_ERROR = 0;

    /**
     * デバイスリストアダプタ.
     */
    @Nullable
    public DeviceListAdapter deviceAdapter = null;

    /**
     * データ管理フラグメント.
     */
    @Nullable
    public CNMLBaseDataFragment dataFragment = null;

    /**
     * ハンドラ.
     */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 接続検索開始時刻.
     */
    public long searchTimer1 = 0;

    /**
     * 探索タイムアウト監視用タイマー.
     */
    @Nullable
    public Timer searchTimer2 = null;

    /**
     * リストビューのリフレッシュ用タイマー.
     */
    @Nullable
    public Timer refreshTimer = null;

    /**
     * 接続中データ保持用.
     */
    @Nullable
    public BleDevice peripheral = null;

    /**
     * 接続中通知用.
     */
    @Nullable
    public BleConnectTask connectTask = null;

    /**
     * 接続中(ControlPanel上のログイン待ち中)通知用.
     */
    @Nullable
    public BleUnlockControlPanelTask unlockTask = null;

    /**
     * 進捗ダイアログ.
     */
    @Nullable
    public CNDEProgressDialog progressDialog = null;

    /**
     * タイトルバーレイアウト.
     */
    @Nullable
    public LinearLayout titleLayout;

    /**
     * タイトルバー画像.
     */
    @Nullable
    public ImageView titleImage;

    /**
     * BLEON/OFF表示領域ラッパー.
     */
    @Nullable
    public ViewGroup bleContainer;

    /**
     * 検索中プログレス.
     */
    @Nullable
    public ProgressBar searchProgress;

    /**
     * BLE表示文言.
     */
    @Nullable
    public TextView bleText;

    /**
     * BLE表示アイコン.
     */
    @Nullable
    public ImageView bleImage;

    /**
     * BLE説明文言.
     */
    @Nullable
    public TextView bleDescriptionText;

    /**
     * 説明表示イメージ.
     */
    @Nullable
    public ImageView explanationImage;

    /**
     * Listview表示用.
     */
    @Nullable
    public ListView deviceList;

    /**
     * 設定表示イメージ.
     */
    @Nullable
    public ImageView settingImage;

    /**
     * デバックログ表示文言.
     */
    @Nullable
    public TextView debugLogText;

    /**
     * デバックログ開始イメージ.
     */
    @Nullable
    public ImageView debugLogStartImage;

    /**
     * {@inheritDoc}.
     */
    @Override
    @NonNull
    public ScreenRouter.ScreenType getFragmentType() {
        // onClick stores this value in AppContextHolder.previousScreen before navigating to the
        // sensitivity setting guide.
        return ScreenRouter.ScreenType.BLE025_LOGIN;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; onActivityCreated later
        // looks the views up through the activity rather than through this returned root.
        return inflater.inflate(R.layout.ble025_login, container, false);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        CNMLACmnLog.outObjectMethod(2,
                this,
                "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Attaching must come before onResume calls startDeviceSearch. That method scans only
        // while dataFragment is a CNDEBleLoginDataFragment; otherwise its error code stays at 1
        // and the search error alert appears.
        attachDataFragment("BLE_LOGIN_DATA");
        // Views are found through the activity's hierarchy and any of them may be null, so every
        // later use of these fields checks for null first.
        titleLayout = getActivity().findViewById(R.id.ble025_linear_title);
        titleImage = getActivity().findViewById(R.id.ble025_img_title);
        bleContainer = getActivity().findViewById(R.id.ble025_vg_ble);
        searchProgress = getActivity().findViewById(R.id.ble025_progress_search);
        bleText = getActivity().findViewById(R.id.ble025_text_ble);
        bleImage = getActivity().findViewById(R.id.ble025_img_ble);
        bleDescriptionText = getActivity().findViewById(R.id.ble025_text_ble_description);
        explanationImage = getActivity().findViewById(R.id.ble025_img_ble_login_explanation);
        deviceList = getActivity().findViewById(R.id.ble025_listView);
        settingImage = getActivity().findViewById(R.id.ble025_img_riss_setting);
        debugLogText = getActivity().findViewById(R.id.ble025_text_debug_log);
        final FrameLayout debugLogStartFrame = getActivity().findViewById(R.id.ble025_frame_log_start);
        debugLogStartImage = getActivity().findViewById(R.id.ble025_log_start);
        // The log start frame is hidden whenever both it and its image exist, whatever the debug
        // mode; only the debug text below follows AppContextHolder.debugMode.
        if (debugLogStartFrame != null && debugLogStartImage != null) {
            debugLogStartFrame.setVisibility(View.GONE);
        }
        if (titleImage != null) {
            ViewUtil.setImageResource(titleImage, R.drawable.ic_common_navibtn_back);
        }
        if (bleImage != null) {
            ViewUtil.setImageResource(bleImage, R.drawable.d_common_ble);
        }
        if (explanationImage != null) {
            ViewUtil.setImageResource(explanationImage, R.drawable.img_blelogin_explanation);
        }
        if (settingImage != null) {
            ViewUtil.setViewImage(settingImage, R.drawable.d_common_list);
        }
        if (titleLayout != null) {
            titleLayout.setOnClickListener(this);
        }
        if (bleContainer != null) {
            bleContainer.setOnClickListener(this);
        }
        if (settingImage != null) {
            settingImage.setOnClickListener(this);
        }
        // The adapter is built with the application context and this fragment; startDeviceSearch
        // replaces its device list on each new search.
        deviceAdapter = new DeviceListAdapter(AppContextHolder.context, this);
        if (deviceList != null) {
            deviceList.setDivider(null);
            deviceList.setAdapter(deviceAdapter);
        }
        if (debugLogText != null) {
            if (AppContextHolder.debugMode) {
                debugLogText.setVisibility(View.VISIBLE);
            } else {
                debugLogText.setVisibility(View.GONE);
            }
        }
        if (searchProgress != null) {
            // DeviceHolder keeps a static reference to this progress bar, and its
            // reset/showProgress calls act on it.
            DeviceHolder.sharedProgressBar = searchProgress;
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onDestroy() {
        CNMLACmnLog.outObjectMethod(2,
                this,
                "onDestroy");
        super.onDestroy();
        // The login listener must be cleared before detaching, because setDataListener acts only
        // while dataFragment is still set; swapping these two calls would leave the data
        // fragment's loginListener pointing at this fragment.
        setDataListener(null);
        attachDataFragment(null);
        // Clearing each task's listener before dropping it stops later connect or unlock results
        // from calling back into a destroyed fragment.
        if (connectTask != null) {
            connectTask.listener = null;
            connectTask = null;
        }
        if (unlockTask != null) {
            unlockTask.listener = null;
            unlockTask = null;
        }
        // Images are released before their fields are nulled, since releaseImage needs the view
        // reference.
        ViewUtil.releaseImage(titleImage);
        ViewUtil.releaseImage(settingImage);
        ViewUtil.releaseImage(bleImage);
        ViewUtil.releaseImage(explanationImage);
        ViewUtil.releaseImage(debugLogStartImage);
        titleImage = null;
        settingImage = null;
        bleImage = null;
        bleText = null;
        explanationImage = null;
        debugLogStartImage = null;
        if (deviceList != null) {
            deviceList.setAdapter(null);
            deviceList.setOnItemClickListener(null);
            deviceList = null;
        }
        ViewUtil.releaseImage(searchProgress);
        searchProgress = null;
        deviceAdapter = null;
        // The peripheral's listener is cleared before release; the field is nulled afterwards
        // whether or not a peripheral was held.
        if (peripheral != null) {
            peripheral.listener = null;
            peripheral.release();
        }
        peripheral = null;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2,
                this,
                "onPause");
        // ダイアログを残していったときに検索停止させたくない
        if (!ScreenRouter.appStateHolder.hasDialog("BLE_LOGIN_TAG")) {
            // This runs only when no BLE_LOGIN_TAG dialog is present. DeviceHolder.reset is paired
            // with the stop because DeviceHolder keeps the shared progress bar, and the bar is
            // then hidden directly as well.
            stopDeviceSearch();
            DeviceHolder.reset();
            if (searchProgress != null) {
                searchProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2,
                this,
                "onResume");
        // アラートを表示中に戻った時に自動検索させない
        final ScreenRouter router = ScreenRouter.appStateHolder;
        // If any of these seven tagged dialogs is still pending, its own dismissal decides what
        // happens next; for example, the search error alert restarts the search when button 1 is
        // pressed.
        if (router.hasDialog("BLE_LOGIN_DEVICE_SEARCH_ERROR_TAG") ||
                router.hasDialog("COMMON_LOCATION_OFF_TAG") ||
                router.hasDialog("BLE_LOGIN_BLE_OFF_TAG") ||
                router.hasDialog("BLE_LOGIN_NOT_REGISTERED_DEVICE") ||
                router.hasDialog("BLE_LOGIN_FAILED_TAG") ||
                router.hasDialog("BLE_LOGIN_TAG") ||
                router.hasDialog("BLE_LOGIN_RANDOM_NUMBER_CHECK_TAG")) {
            return;
        }
        // Otherwise a fresh search starts on every return to the foreground; startDeviceSearch
        // checks Bluetooth state itself and only updates the display when it is off.
        startDeviceSearch();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onBackKey() {
        // While the clicked flag is set the key is consumed and ignored, which blocks a second
        // back navigation.
        if (getClickedFlg()) {
            return true;
        }
        // The search is stopped before navigating so the timeout and refresh timers cannot fire
        // after leaving. The flag stays set here and is cleared only by
        // AlertDialogListener.onDialogDismissed or RandomNumberDialogListener.
        stopDeviceSearch();
        setClickedFlg(true);
        // 戻る
        ScreenRouter.appStateHolder.navigateBack(AppContextHolder.homeScreen);
        return true;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onBleStateChanged(final boolean state) {
        // The display is refreshed from the adapter's current state; the state argument itself is
        // used only by the superclass call at the end.
        updateBluetoothState();
        // フォアグラウンド時は検索をやり直す
        if (mForeground) {
            // In the foreground the search is fully restarted: stop, reset DeviceHolder, hide the
            // bar, start. Because startDeviceSearch cancels any earlier timers, turning Bluetooth
            // on restarts a scan and turning it off leaves the list hidden.
            stopDeviceSearch();
            DeviceHolder.reset();
            if (searchProgress != null) {
                searchProgress.setVisibility(View.INVISIBLE);
            }
            startDeviceSearch();
        }
        super.onBleStateChanged(state);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onClick(@Nullable final View view) {
        // Clicks are ignored while the clicked flag is set, for example during back navigation.
        if (view == null || getClickedFlg()) {
            return;
        }
        if (view.getId() == R.id.ble025_linear_title) {
            onBackKey();
        } else if (view.getId() == R.id.ble025_vg_ble) {
            LocationPermissionUtil.openBluetoothSettings(getActivity());
        } else if (view.getId() == R.id.ble025_img_riss_setting) {
            // The settings image checks location services first and Bluetooth second; it navigates
            // only when both are on, and otherwise shows the matching alert.
            if (!LocationPermissionUtil.isLocationEnabled()) {
                // 位置サービスOFF
                showAlertDialog("COMMON_LOCATION_OFF_TAG",
                        R.string.ms_DisableLocation,
                        R.string.gl_Ok,
                        0);
            } else {
                // This check is repeated in updateBluetoothState and startDeviceSearch. It is true
                // only when an activity exists, the device reports the BLE feature, and a
                // Bluetooth adapter exists and is enabled.
                boolean isBleOn = false;
                final Activity activity = getActivity();
                if (activity != null) {
                    final PackageManager manager = activity.getPackageManager();
                    if (manager != null && manager.hasSystemFeature(
                            PackageManager.FEATURE_BLUETOOTH_LE)) {
                        BluetoothManager btManager
                                = (BluetoothManager)
                                activity.getSystemService(Context.BLUETOOTH_SERVICE);
                        // getSystemService is not null-checked here; the hasSystemFeature test
                        // above is the only guard before this call.
                        BluetoothAdapter adapter = btManager.getAdapter();
                        if (adapter != null && adapter.isEnabled()) {
                            isBleOn = true;
                        }
                    }
                }
                if (!isBleOn) {
                    // Bluetooth OFF
                    showAlertDialog("BLE_LOGIN_BLE_OFF_TAG",
                            R.string.ms_DisableBluetooth,
                            R.string.gl_Ok,
                            0);
                } else {
                    AppContextHolder.previousScreen = getFragmentType();
                    ScreenRouter.appStateHolder.navigateTo(ScreenRouter.ScreenType.BLE001_SENSITIVITY_SETTING_GUIDE, null, null);
                }
            }
        } else {
            // The remaining view ids, including list rows, fall through to the empty default.
            switch (view.getId()) {
                default:
                    // 何もしない
                    break;
            }
        }
    }

    /**
     * アラートの表示.
     *
     * @param dialogTag アラートタグ
     * @param messageId ラベルメッセージID
     * @param positive  肯定ボタン名ID
     * @param negative  否定ボタン名ID
     */
    public final void showAlertDialog(final String dialogTag, final int messageId,
            final int positive, final int negative) {
        // ダイアログ重複表示を防ぐ
        final FragmentManager manager = ScreenRouter.appStateHolder.getFragmentManager();
        // Without a fragment manager no alert is shown and the call returns silently.
        if (manager == null) {
            return;
        }
        // The tag lookup prevents duplicates: a second call with the same tag while that alert
        // exists does nothing. Callers pass 0 for negative on every alert except the search error,
        // which passes Cancel.
        if (manager.findFragmentByTag(dialogTag) == null) {
            final DialogFragment dialogFragment = CNDEAlertDialog.newInstanceById(
                    new AlertDialogListener(),
                    messageId,
                    positive,
                    negative,
                    true);
            DialogShower.show(manager, dialogFragment, dialogTag);
        }
    }

    /**
     * アラートダイアログリスナークラス.
     */
    public class AlertDialogListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {
        /**
         * The alert listener's onDialogShown closes the progress dialog when an alert with a
         * non-null tag appears, so a failure alert replaces the spinner.
         */
        @Override
        public void onDialogShown(final String tag,
                                  @Nullable final AlertDialog dialog) {
            if (tag == null) {
                return;
            }
            dismissProgressDialog();
        }

        @Override
        public void onDialogDismissed(final String tag, final int which) {
            final ScreenRouter.ScreenType topScreen = ScreenRouter.ScreenType.TOP001_TOP;
            // The clicked flag is cleared on every dismissal, even with a null tag, so the screen
            // accepts taps again.
            setClickedFlg(false);
            if (tag == null) {
                return;
            }
            if (tag.equals("COMMON_LOCATION_OFF_TAG")) {
                // Here which == 1 is treated as the first button (Ok); any other value just closes
                // the alert.
                if (which == 1) {
                    LocationPermissionUtil.openLocationSettings(getActivity());
                }
            } else if (tag.equals("BLE_LOGIN_BLE_OFF_TAG")) {
                if (which == 1) {
                    LocationPermissionUtil.openBluetoothSettings(getActivity());
                }
            } else if (tag.equals("BLE_LOGIN_DEVICE_SEARCH_ERROR_TAG")) {
                // For the search error alert, 1 retries the search and any other button returns to
                // the top screen.
                if (which == 1) {
                    startDeviceSearch();
                } else {
                    ScreenRouter.appStateHolder.navigateTo(topScreen, null, null);
                }
            } else if (tag.equals("BLE_LOGIN_NOT_REGISTERED_DEVICE")) {
                // 未登録デバイス
                if (which == 1) {
                    // Both return and top targets are set to TOP001 before moving to the BLE
                    // search screen.
                    AppContextHolder.returnScreen = topScreen;
                    AppContextHolder.topScreen = topScreen;
                    ScreenRouter.appStateHolder.navigateTo(ScreenRouter.ScreenType.BLE001_SEARCH, null, null);
                } else {
                    ScreenRouter.appStateHolder.navigateTo(topScreen, null, null);
                }
            } else if (tag.equals("BLE_LOGIN_FAILED_TAG")) {
                // A login failure goes to the top screen whichever button was pressed.
                ScreenRouter.appStateHolder.navigateTo(topScreen, null, null);
            }
        }
    }

    /**
     * Bluetooth有効状態によるデバイス検索有効の表示.
     */
    public final void updateBluetoothState() {
        // ビューが揃っていない場合は何もしない
        if (bleText == null || bleDescriptionText == null || bleImage == null) {
            // Nothing happens if any of the three views is missing; onDestroy nulls bleText and
            // bleImage, so a late call does nothing.
            return;
        }
        boolean isBleOn = false;
        final Activity activity = getActivity();
        if (activity != null) {
            final PackageManager manager = activity.getPackageManager();
            if (manager != null && manager.hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                BluetoothManager btManager
                        = (BluetoothManager)
                        activity.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter adapter = btManager.getAdapter();
                if (adapter != null && adapter.isEnabled()) {
                    isBleOn = true;
                }
            }
        }
        // Bluetoothの状態を表示
        if (isBleOn) {
            // The on branch does not re-show the device list; startDeviceSearch makes it visible
            // once a scan begins.
            bleText.setText(getActivity().getString(R.string.gl_BluetoothOn));
            bleText.setEnabled(true);
            bleImage.setVisibility(View.VISIBLE);
            bleDescriptionText.setVisibility(View.VISIBLE);
        } else {
            // Bluetoothオフ
            bleText.setText(getActivity().getString(R.string.gl_BluetoothOff));
            // When off, the list is hidden, and DeviceHolder is reset and the bar hidden only if
            // the progress bar exists.
            bleText.setEnabled(false);
            bleImage.setVisibility(View.INVISIBLE);
            bleDescriptionText.setVisibility(View.GONE);
            if (deviceList != null) {
                deviceList.setVisibility(View.INVISIBLE);
            }
            if (searchProgress != null) {
                DeviceHolder.reset();
                searchProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onItemChanged(final CNMLBaseDataFragment dataFragment,
                              final int id, final Object data,
                              final int error) {
        // Item id 1 from the login data fragment ends the search and posts DeviceSearchResultTask
        // to the main-looper handler. The early return means its error value is ignored: for id 1
        // with error 5, only the result task runs.
        if (dataFragment instanceof CNDEBleLoginDataFragment) {
            if (id == 1) {
                // アイテム更新
                stopDeviceSearch();
                handler.post(new DeviceSearchResultTask(this));
                return;
            }
        }
        if (error != NO_ERROR) {
            // For any other id or source, a non-zero error posts SearchErrorTask to the main
            // thread.
            handler.post(new SearchErrorTask(this));
        }
    }

    /**
     * データフラグメントのアタッチ(tagがnullの場合はデタッチ).
     *
     * @param tag データフラグメントのタグ
     */
    public final void attachDataFragment(@Nullable final String tag) {
        // A non-null tag is looked up through the router and attached only if it is a
        // CNDEBleLoginDataFragment; otherwise dataFragment keeps its previous value.
        if (tag != null) {
            CNMLBaseDataFragment newDataFragment = ScreenRouter.appStateHolder.getFragment(tag);
            if (newDataFragment instanceof CNDEBleLoginDataFragment) {
                this.dataFragment = newDataFragment;
                newDataFragment.addListener(this);
            }
        } else {
            // A null tag removes this listener and clears the field; it does nothing when nothing
            // is attached.
            if (dataFragment != null) {
                dataFragment.removeListener(this);
                dataFragment = null;
            }
        }
    }

    /**
     * データフラグメントへのリスナー設定.
     *
     * @param listener リスナー(nullの場合は解除)
     */
    public final void setDataListener(@Nullable final CNDEBleLoginDataFragment.LoginListener listener) {
        // Only whether the argument is null matters: any non-null listener installs this fragment,
        // and null clears it.
        if (dataFragment instanceof CNDEBleLoginDataFragment) {
            if (listener != null) {
                ((CNDEBleLoginDataFragment) dataFragment).loginListener = this;
            } else {
                ((CNDEBleLoginDataFragment) dataFragment).loginListener = null;
            }
        }
    }

    /**
     * デバイス検索を開始する.
     */
    public final void startDeviceSearch() {
        // BLE機能のないデバイス、OFF時の処理
        boolean isBleOn = false;
        final Activity activity = getActivity();
        if (activity != null) {
            final PackageManager manager = activity.getPackageManager();
            if (manager != null && manager.hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                BluetoothManager btManager
                        = (BluetoothManager)
                        activity.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter adapter = btManager.getAdapter();
                if (adapter != null && adapter.isEnabled()) {
                    isBleOn = true;
                }
            }
        }
        // With Bluetooth off, the bar is hidden and the display updated, which also hides the
        // list, and the method returns without starting a scan or any timer.
        if (!isBleOn) {
            // プログレス非表示
            if (searchProgress != null) {
                searchProgress.setVisibility(View.INVISIBLE);
            }
            updateBluetoothState();
            return;
        } else {
            updateBluetoothState();
        }
        // 開始
        CNMLACmnLog.outObjectMethod(2,
                this,
                "startFindDevice",
                "BLEデバイス探索処理の開始");
        // errorCode starts non-zero so that a missing data fragment counts as a failure and shows
        // the search error alert.
        int errorCode = 1;
        if (dataFragment instanceof CNDEBleLoginDataFragment) {
            // The login listener is installed before startScanDevices so that callbacks arriving
            // during the scan reach this fragment.
            setDataListener(this);
            errorCode =
                    ((CNDEBleLoginDataFragment) dataFragment).startScanDevices(null, false);
        }
        if (errorCode != NO_ERROR) {
            // On failure, stopDeviceSearch clears the listener and cancels any old timers before
            // the retry/cancel alert is shown; pressing button 1 on it calls this method again.
            stopDeviceSearch();
            showAlertDialog("BLE_LOGIN_DEVICE_SEARCH_ERROR_TAG",
                    R.string.ms_BLELoginDeviceSearchError,
                    R.string.gl_Ok,
                    R.string.gl_Cancel);
        } else {
            // 探索のタイムアウト設定
            if (searchTimer2 != null) {
                // Any earlier timeout timer is cancelled first, so repeated starts (for example
                // from onBleStateChanged) never leave two timeouts pending.
                searchTimer2.cancel();
                searchTimer2 = null;
            }
            searchTimer2 = new Timer();
            // 18 * 1000 = 18000 ms. SearchTimeoutTask runs once, 18 seconds after the scan starts,
            // on the Timer's own background thread.
            final long taskTerm1 = 18 * 1000;
            final SearchTimeoutTask task = new SearchTimeoutTask(this);
            searchTimer2.schedule(task, taskTerm1);
            // リストクリア
            final ArrayList<BleDevice> list = new ArrayList<>();
            // A new empty list replaces the adapter's devices, so rows from a previous search
            // vanish at once.
            if (deviceAdapter != null) {
                deviceAdapter.devices = list;
                deviceAdapter.notifyDataSetChanged();
            }
            // The start time is wall-clock milliseconds, kept in the public searchTimer1 field.
            searchTimer1 = System.currentTimeMillis();
            if (searchProgress != null) {
                searchProgress.setVisibility(View.VISIBLE);
            }
            if (refreshTimer != null) {
                // The refresh timer is replaced the same way as the timeout timer, for the same
                // reason.
                refreshTimer.cancel();
                refreshTimer = null;
            }
            refreshTimer = new Timer();
            final TimerTask taskTimer3 = new RefreshTask(this);
            // RefreshTask runs immediately (delay 0) and then about every 500 ms until
            // stopDeviceSearch cancels it; over the 18 s timeout window that comes to roughly 37
            // runs.
            refreshTimer.schedule(taskTimer3, 0, 500);  // リスト更新
            if (AppContextHolder.debugMode) {
                // In debug mode the stored chip type is shown each time a search starts.
                showBleChipType();
            }
            if (deviceList != null) {
                // The list, hidden while Bluetooth was off, is shown again and redrawn with the
                // empty list.
                deviceList.setVisibility(View.VISIBLE);
                deviceList.invalidateViews();
            }
            // The progress bar is hidden here and then handed to DeviceHolder.showProgress, which
            // controls its display from now on.
            if (searchProgress != null) {
                searchProgress.setVisibility(View.INVISIBLE);
                DeviceHolder.showProgress(searchProgress);
            }
        }
    }

    /**
     * デバイス検索を停止する.
     */
    public final void stopDeviceSearch() {
        // The listener is cleared first and each timer is cancelled and nulled, so this method can
        // run repeatedly (from onPause, onBackKey, onItemChanged and onBleStateChanged) without
        // error.
        setDataListener(null);
        //探索のタイムアウト停止
        if (searchTimer2 != null) {
            searchTimer2.cancel();
            searchTimer2 = null;
        }
        //リフレッシュのタイムアウト停止
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (dataFragment instanceof CNDEBleLoginDataFragment) {
            ((CNDEBleLoginDataFragment) dataFragment).stopScanDevices();
        }
    }

    /**
     * BLEチップタイプの表示.
     */
    public void showBleChipType() {
        // デバックログ用にBLEチップタイプを表示する
        final String preValue =
                PrefValueStore.getValue("AdvertiseBleChipType", null);
        // A missing preference becomes an empty string, and the display work is posted to the
        // main-looper handler.
        final String bleChipType = (preValue == null) ? "" : preValue;
        handler.post(new BleChipTypeTask(this, bleChipType));
    }

    /**
     * 進捗ダイアログリスナークラス.
     */
    public class ProgressDialogListener extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener {
        @Override
        public void onDialogDismissed(final String tag, final int which) {
            // Any dismissal of the progress dialog releases the held peripheral, whatever the tag.
            if (peripheral != null) {
                peripheral.listener = null;
                peripheral.release();
                peripheral = null;
            }
        }

        @Override
        public void onDialogCancelled(final String tag) {
            // Cancelling the login progress detaches both tasks and releases the peripheral before
            // going to the top screen; progressDialog is then dropped so dismissProgressDialog has
            // nothing left to close.
            if (tag.equals("BLE_LOGIN_TAG")) {
                if (connectTask != null) {
                    connectTask.listener = null;
                    connectTask = null;
                }
                if (unlockTask != null) {
                    unlockTask.listener = null;
                    unlockTask = null;
                }
                if (peripheral != null) {
                    peripheral.listener = null;
                    peripheral.release();
                    peripheral = null;
                }
                ScreenRouter.appStateHolder.navigateTo(ScreenRouter.ScreenType.TOP001_TOP, null, null);
                progressDialog = null;
            }
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // なにもしない
        }
    }

    /**
     * 接続処理のコールバック（切断時の再接続に使用）.
     *
     * @param task   通知元のBleConnectTask
     * @param status 接続ステータス.
     * @param error  エラー状態.
     */
    @Override
    public void onBleConnectFinished(@NonNull final BleConnectTask task,
            @NonNull final BleConnectTask.BleConnectStatus status, final int error) {
        // The finished connect task is detached in every case, so connectTask is non-null only
        // while a new attempt is in flight.
        if (connectTask != null) {
            // コネクトタスクの解放
            connectTask.listener = null;
            connectTask = null;
        }
        // This single error code triggers a retry with the same peripheral and status, posted to
        // the main thread. The retry reports back to this method, and there is no counter here, so
        // each time that code comes back another attempt is posted.
        if (35139863 == error) {
            // 再実行
            CNMLACmnLog.outObjectInfo(
                    3,
                    this,
                    "bleConnectPeripheralFinishNotify",
                    "デバイス接続を再度試行.");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // デバイスへの接続
                    int errorNo = 35139859;
                    // errorNo is preset to a non-zero code so that a missing peripheral counts as
                    // a failure and shows the no-connection alert.
                    if (peripheral != null) {
                        connectTask = new BleConnectTask(peripheral, status);
                        connectTask.listener = CNDEBLELoginFragment.this;
                        // Any non-zero result from connect leads to the BLE_LOGIN_FAILED_TAG alert
                        // below, whose dismissal returns to the top screen.
                        errorNo = connectTask.connect(false);
                    }
                    if (errorNo != NO_ERROR) {
                        // エラーの場合は接続不可のメッセージを表示
                        showAlertDialog(
                                "BLE_LOGIN_FAILED_TAG",
                                R.string.ms_DeviceStatus_NoConnection,
                                R.string.gl_Ok,
                                0);
                    }
                }
            });
        } else {
            // For any other error, only the UNLOCK_CONTROL_PANEL status is handled here; other
            // statuses are ignored.
            if (BleConnectTask.BleConnectStatus.UNLOCK_CONTROL_PANEL == status) {
                int errorNo = error;
                // On success with a peripheral, the unlock task is created first, the device's
                // state callbacks are routed to its inner listener, and only then is the
                // peripheral connected, so no state change is missed.
                if (errorNo == NO_ERROR && peripheral != null) {
                    // ControlPanelロック解除の実行
                    unlockTask = new BleUnlockControlPanelTask(peripheral, true);
                    unlockTask.listener = this;
                    // デバイスの状態通知をロック解除タスクへ渡す
                    peripheral.listener = unlockTask.new DeviceStateListener();
                    errorNo = peripheral.connect();
                }
                // Only a non-zero result shows the alert. With error 0 and no peripheral, errorNo
                // stays 0 and nothing is shown.
                if (errorNo != NO_ERROR) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // エラーの場合は接続不可のメッセージを表示
                            showAlertDialog(
                                    "BLE_LOGIN_FAILED_TAG",
                                    R.string.ms_DeviceStatus_NoConnection,
                                    R.string.gl_Ok,
                                    0);
                        }
                    });
                }
            }
        }
    }

    /**
     * ControlPanelロック解除完了のコールバック.
     */
    @Override
    public void onUnlockFinished(@NonNull final BleUnlockControlPanelTask task, final int error) {
        CNMLACmnLog.outObjectMethod(
                3,
                this,
                "bleUnlockControlPanelFinishNotify",
                "resultCode = " + error);
        // The unlock task is detached in every outcome before the result is handled.
        if (unlockTask != null) {
            unlockTask.listener = null;
            unlockTask = null;
        }
        if (error == NO_ERROR) {
            // The analytics event is logged only on success, while peripheral is still held.
            AnalyticsLogger.logEvent(121, peripheral);
            AnalyticsLogger.flush();
        }
        // 表示に利用しているperipheralをここで解放
        if (peripheral != null) {
            // Preferences are saved only while a peripheral is still held, just before it is
            // released.
            CNMLDeviceManager.savePreference();
            peripheral.listener = null;
            peripheral.release();
            peripheral = null;
        }
        // Success closes the progress dialog and goes to the top screen. Four specific codes map
        // to their own messages and any other non-zero code shows the no-connection message. All
        // failures share BLE_LOGIN_FAILED_TAG, so any button then returns to the top screen.
        if (error == NO_ERROR) {
            // プロセスダイアログを閉じる
            dismissProgressDialog();
            // 成功したらTOP001へ
            ScreenRouter.appStateHolder.navigateTo(ScreenRouter.ScreenType.TOP001_TOP, null, null);
        } else if (error == 35139845) {
            showAlertDialog(
                    "BLE_LOGIN_FAILED_TAG",
                    R.string.ms_DeviceAuthenticationError,
                    R.string.gl_Ok,
                    0);
        } else if (error == 35128065) {
            showAlertDialog(
                    "BLE_LOGIN_FAILED_TAG",
                    R.string.ms_MobileAuthenticationError,
                    R.string.gl_Ok,
                    0);
        } else if (error == 35128066) {
            showAlertDialog(
                    "BLE_LOGIN_FAILED_TAG",
                    R.string.ms_AlreadyLoggedError,
                    R.string.gl_Ok,
                    0);
        } else if (error == 35128067) {
            showAlertDialog(
                    "BLE_LOGIN_FAILED_TAG",
                    R.string.ms_NotLoginScreenError,
                    R.string.gl_Ok,
                    0);
        } else {
            // それ以外はエラーと判断
            showAlertDialog(
                    "BLE_LOGIN_FAILED_TAG",
                    R.string.ms_DeviceStatus_NoConnection,
                    R.string.gl_Ok,
                    0);
        }
        // dismissProgressDialog nulls the field, so this second call is a no-op after success, and
        // after a failure alert closes any dialog still held.
        dismissProgressDialog();
    }

    /**
     * ランダム番号を受信した場合のコールバック.
     *
     * @param task         通知元のBleUnlockControlPanelTask
     * @param randomNumber ランダム番号を含む文字列
     * @param error        0:正常終了、0以外：エラー発生
     */
    @Override
    public void onRandomNumberReceived(@NonNull final BleUnlockControlPanelTask task,
            @NonNull final String randomNumber, final int error) {
        CNMLACmnLog.outObjectMethod(3,
                this,
                "bleGetRandomNumberNotify",
                "from UnlockControlPanel");
        CNMLACmnLog.outObjectInfo(
                2,
                this,
                "bleGetRandomNumberNotify",
                "randomNumber = " + randomNumber + ", resultCode = " + error);
        // The dialog is built on the main-looper handler, since it reads string resources and adds
        // a fragment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 次へ・キャンセルの要求
                final FragmentManager manager = ScreenRouter.appStateHolder.getFragmentManager();
                if (manager == null) {
                    return;
                }
                final String tag = "BLE_LOGIN_RANDOM_NUMBER_CHECK_TAG";
                // A random number dialog that is already showing is not replaced by a second one.
                if (manager.findFragmentByTag(tag) == null) {
                    final String buttonNext = getString(R.string.gl_Next);
                    final String buttonCancel = getString(R.string.gl_Cancel);
                    final RandomNumberDialogListener listener = new RandomNumberDialogListener();
                    // The message is the confirmation text, a blank line, then the received
                    // number.
                    final String message = getString(R.string.ms_CheckRandomNumber)
                            + "\n\n"
                            + randomNumber;

                    CNDECustomDialog dialog = CNDECustomDialog.newInstance(listener,
                            null,
                            message,
                            buttonNext,
                            buttonCancel,
                            R.layout.ble_random_number_dialog,
                            true);
                    // Adding with state loss allowed still shows the dialog if the activity state
                    // was already saved.
                    dialog.addFragmentAllowingStateLoss(manager, tag);
                }
            }
        });
    }

    /**
     * 進捗ダイアログを閉じる.
     */
    public final void dismissProgressDialog() {
        // The dialog is dismissed only if one is held and the field is cleared, so repeated calls
        // do nothing.
        if (progressDialog != null) {
            final Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * ランダム番号ボタンリスナー.
     */
    public class RandomNumberDialogListener
            extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {

        @Override
        public void onDialogShown(final String tag, @Nullable final AlertDialog dialog) {
            // なにもしない
        }

        @Override
        public void onDialogDismissed(final String tag, final int which) {
            // Any button other than 1 cancels the login: the unlock task is detached, the
            // peripheral released, the progress dialog closed, and the screen returns to the top
            // with the clicked flag cleared.
            if (which != 1) {
                if (unlockTask != null) {
                    unlockTask.listener = null;
                    unlockTask = null;
                }
                if (peripheral != null) {
                    peripheral.listener = null;
                    peripheral.release();
                    peripheral = null;
                }
                //プログレスダイアログを閉じる
                dismissProgressDialog();
                ScreenRouter.appStateHolder.navigateTo(ScreenRouter.ScreenType.TOP001_TOP, null, null);
                mClickedFlg = false;
            } else {
                // ランダム番号をデバイスへ送信する
                int errorNo = 35139859;
                if (unlockTask != null && unlockTask.randomNumber != null) {
                    errorNo = unlockTask.device.sendRandomNumber(unlockTask.randomNumber);
                }
                // A failed send releases the peripheral, closes the progress dialog and clears the
                // clicked flag, but stays on this screen; a successful send does nothing further
                // here.
                if (errorNo != NO_ERROR) {
                    if (peripheral != null) {
                        peripheral.listener = null;
                        peripheral.release();
                        peripheral = null;
                    }

                    //プログレスダイアログを閉じる
                    dismissProgressDialog();
                    mClickedFlg = false;
                }
            }
        }
    }
}
