package app.device.settings;

import arc.network.ArcSystemUtils;
import printer.Printer;
import reconnect.ConnectionHelper;
import app.printer.discovery2.PrinterDeviceInfo;
import listener.ActivityListener;
import app.dialogbase.BaseDialogFragment;
import l7.ScreenRouter;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialogFragment;
import capability.DeviceCapability;
import device.status.DeviceUpdateObserver;
import app.network.NetworkRouter;
import app.blocking.BlockKeyManager;
import app.lantedor.UpdateKeyList;
import print.ui.DialogUtils;
import printer.registration.PrinterRegistrar;
import device.session.RemotePrinter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * <P>Printer device details screen (プリンター機器情報画面)</P>
 */
public class DeviceDetailFragment extends BaseFragment implements View.OnClickListener {

    //************************************************************
    // Constant field definition
    // (定数定義)
    //************************************************************

    /** Tag Additional update dialog (追加更新ダイアログ用のタグ) */
    static final String DIALOG_TAG_ADDITIONAL_UPDATE = "ADDITIONAL_UPDATING_TAG";
    /** Tag Add finished update dialog (追加更新終了ダイアログ用のタグ)*/
    static final String DIALOG_TAG_UPDATE_FINISHED_TAG = "ADDITIONAL_UPDATE_FINISHED_TAG";
    /** Tag Additional update failed dialog (追加更新失敗ダイアログ用のタグ) */
    static final String DIALOG_TAG_UPDATE_REFRESH_TAG = "SELECT_DEVICE_ADDTIONAL_REFRESH_TAG";
    /** Tag PDF Print option dialog (PDF印刷オプションダイアログ用のタグ) */
    private static final String DIALOG_TAG_PRINT_OPTION_SETTING = "SELECT_DEVICE_PRINT_OPTION_TAG";
    /** Port number change dialog (ポート番号変更ダイアログ用のタグ) */
    private static final String DIALOG_TAG_PORT_SETTING = "SELECT_DEVICE_PORT_SETTING_TAG";
    /** Tag Web DAV port change dialog(Web DAV ポート変更ダイアログ用のタグ) */
    private static final String DIALOG_TAG_WEBDAV_PORT = "SELECT_DEVICE_WEBDAV_PORT_TAG";

    //************************************************************
    // Member variable
    // (メンバ変数)
    //************************************************************

    /**追加更新View */
    public ViewGroup additionalUpdateView;

    /**状態ラベル*/
    public TextView statusText;
    /**ポート番号変更View */
    public ViewGroup portSettingView;
    /**PDF印刷オプションView */
    public ViewGroup printOptionView;
    /** Web DAV port change View (Web DAV ポート変更View) */
    public ViewGroup webDavPortView;

    /** Web DAV Port Dialog (WebDAVポートのダイアログ) */
    public ConfigDialog webDavPortDialog = null;

    /**ポート入力ダイアログ */
    public AlertDialog portInputDialog = null;

    /** Port number held temporarily (一時的に保持されるポート番号) */
    @NonNull
    public String webDavPath = "";

    /**選択されたデバイス */
    public CNMLDevice selectedDevice = null;

    /**画面遷移制御クラス */
    public ScreenRouter screenController;

    /**更新フラグ */
    public boolean trackingStarted;

    /** UIスレッドに関連付けされたハンドラー (Handler associated UI thread) */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 追加更新中ダイアログ (progress dialog of additional update) */
    public ProgressDialogFragment updatingDialog = null;

    //************************************************************
    // Static method
    // (スタティックメソッド)
    //************************************************************

    /**
     * <P>Process the result of device tracking (機器追跡の結果を処理する。)
     * @param fragment Target fragment (対象フラグメント)
     * @param device Tracked device (追跡したデバイス)
     * @param errorCode Error code (エラーコード)
     */
    public static void onTrackingFinished(DeviceDetailFragment fragment, CNMLDevice device, int errorCode) {
        // The result task is posted whatever the error code. Only on success (0) is the running
        // update cancelled, with its receiver cleared first so it no longer reports, before
        // executeUpdateDevice starts a fresh update with a new receiver.
        fragment.mainHandler.post(new TrackingResultTask(fragment, device, errorCode));
        if (errorCode == 0) {
            device.setUpdateReceiver(null);
            device.cancelUpdate();
            fragment.executeUpdateDevice(device);
        }
    }

    /**
     * <P>Select the text of the port input and show the keyboard (ポート入力を全選択しキーボードを表示する。)
     */
    public static void selectDialogText(DeviceDetailFragment fragment, AlertDialog dialog) {
        // Does nothing when the dialog or the application context is null. The whole port text is
        // selected before the keyboard is requested, so typing replaces the old value.
        Context context = MyApplication.getAppContext();
        if (dialog != null && context != null) {
            EditText text = (EditText) dialog.findViewById(2131297714);
            text.selectAll();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Static accessor that PostUpdateTask uses to tell whether the fragment still has an activity
     * listener.
     */
    public static ActivityListener getActivityListener(DeviceDetailFragment fragment) {
        return fragment.mActivityListener;
    }

    /**
     * <P>Stop tracking of the selected device (選択中の機器の追跡を停止する。)
     */
    public static void updateTrackingReceiver(PrinterRegistrar registrar) {
        // On ARC only the selected printer stops being tracked, and only if it is a
        // PrinterDeviceInfo. Otherwise the global tracking receiver is cleared before cancelling,
        // so a late result has no receiver to reach.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            Printer printer = registrar.getSelectedPrinter();
            if (printer instanceof PrinterDeviceInfo) {
                ConnectionHelper.stopTracking((PrinterDeviceInfo) printer);
            }
        } else {
            CNMLDeviceManager.setTrackingReceiver(null);
            CNMLDeviceManager.cancelTrackingDevices();
        }
    }

    /**
     * <P>Stop tracking, status observing and device search (追跡、状態監視、機器検索を停止する。)
     */
    public static void stopDeviceDiscovery(PrinterRegistrar registrar) {
        // Stops in a fixed order: tracking, then status observation of every registered device,
        // then Wi-Fi search. Each receiver is cleared before its stop call, and null entries in
        // the registered list are skipped.
        updateTrackingReceiver(registrar);
        // Always empty, so it never throws (常に空のため例外は発生しない)
        if (!CNMLJCmnUtil.isEmpty((List) null)) {
            throw null;
        }
        List<CNMLDevice> registeredDevices = CNMLDeviceManager.getRegisteredDevices();
        if (!CNMLJCmnUtil.isEmpty(registeredDevices)) {
            for (CNMLDevice device : registeredDevices) {
                if (device != null) {
                    device.setObserveReceiver(null);
                    device.stopObserveDeviceStatus();
                }
            }
        }
        CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
        finder.setReceiver(null);
        finder.stopFindDevice();
    }

    //************************************************************
    // Public method
    // (パブリックメソッド)
    //************************************************************

    /**
     * <P>Start the information update of the device (機器の情報更新を開始する。)
     */
    public final void executeUpdateDevice(CNMLDevice device) {
        CNMLACmnLog.outObjectMethod(3, this, "executeUpdateDevice");
        // Each call installs a new receiver, replacing any earlier one on this device.
        // DeviceUpdateReceiver hands the result to the UI thread.
        device.setUpdateReceiver(new DeviceUpdateReceiver(this));
        Object updateKeys = UpdateKeyList.updateKeys;
        device.update(UpdateKeyList.updateKeys);
    }

    /**
     * <P>Display UI items based on the device (機器からUIの項目を表示する。)
     * @param device Target device (対象デバイス)
     * @param errorCode Error code (エラーコード)
     */
    public final void updateUiItems(CNMLDevice device, int errorCode) {
        CNMLACmnLog.outObjectMethod(3, this, "settingUiItem");
        CNMLDevice currentDevice = ConfigIntSupplier.sCurrentDevice;
        // Nothing is drawn when there is no current device or the fragment is not added, because
        // the views are looked up on the activity.
        if (device == null || currentDevice == null || !isAdded()) {
            return;
        }
        // Only for the current device (現在の機器のみ対象)
        String macAddress = device.getMacAddress();
        String currentMacAddress = currentDevice.getMacAddress();
        // When both MACs are present, only the current device's MAC passes. When either is
        // missing, only a manually registered device passes, since there is nothing to match.
        if (macAddress != null && currentMacAddress != null) {
            if (!macAddress.equals(currentMacAddress)) {
                return;
            }
        } else if (!device.isManuallyRegister()) {
            return;
        }

        // Row visibility comes from the current device, while the status label below uses the
        // passed device. Every row starts hidden. Only a RemotePrinter shows any row, and its port
        // row is always shown.
        CNMLDevice target = ConfigIntSupplier.sCurrentDevice;
        int additionalUpdateVisibility = View.GONE;
        int portSettingVisibility = View.GONE;
        int printOptionVisibility = View.GONE;
        int webDavPortVisibility = View.GONE;
        if (target instanceof RemotePrinter) {
            portSettingVisibility = View.VISIBLE;
            // Additional update and PDF option rows are never shown for a manually registered
            // device.
            if (target.isAvailableAdditionalUpdateForPrint() && !target.isManuallyRegister()) {
                additionalUpdateVisibility = View.VISIBLE;
            }
            if (target.isPDFDirectSupport() && !target.isManuallyRegister()) {
                printOptionVisibility = View.VISIBLE;
            }
            // The WebDAV port row needs all of these: no ARC, not manually registered, scan
            // support type "1", WebDAV scan either not required or supported, and an NCPP or
            // NCPP2-Lite controller.
            if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())
                    && !target.isManuallyRegister()
                    && "1".equals(target.getScanSupportType())) {
                RemotePrinter remotePrinter = (RemotePrinter) target;
                if ((!remotePrinter.isWebDAVScanRequired() || target.isWebDAVScanSupport())
                        && ("NCPP".equals(remotePrinter.getFirmControllerPlatformName())
                        || "NCPP2-Lite".equals(remotePrinter.getFirmControllerPlatformName()))) {
                    webDavPortVisibility = View.VISIBLE;
                }
            }
        }

        if (additionalUpdateView != null) {
            additionalUpdateView.setVisibility(additionalUpdateVisibility);
        }
        if (portSettingView != null) {
            portSettingView.setVisibility(portSettingVisibility);
        }
        if (printOptionView != null) {
            printOptionView.setVisibility(printOptionVisibility);
        }
        if (webDavPortView != null) {
            webDavPortView.setVisibility(webDavPortVisibility);
        }

        // Status label (状態ラベル)
        if (statusText != null && (errorCode == 0 || errorCode == 3)) {
            // The label is rebuilt only for error codes 0 and 3; any other code keeps the previous
            // text. A device without additional update support gets an empty label.
            StringBuilder builder = new StringBuilder();
            if (device.isAvailableAdditionalUpdateForPrint()) {
                String label = MyApplication.getAppContext().getString(2131886487);
                if (!CNMLJCmnUtil.isEmpty(label)) {
                    builder.append(label);
                    long timestamp = device.getAdditionalUpdateTimestampForPrint();
                    // A timestamp of 0 or below counts as never updated, so the not-updated text
                    // is shown instead of a date.
                    if (timestamp > 0L) {
                        Date date = new Date(timestamp);
                        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(MyApplication.getAppContext());
                        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(MyApplication.getAppContext());
                        String dateText = null;
                        String timeText = null;
                        if (dateFormat != null) {
                            dateText = dateFormat.format(date);
                        }
                        if (timeFormat != null) {
                            timeText = timeFormat.format(date);
                        }
                        // The date and time are appended as "<date> <time>" only when both formats
                        // are available. Otherwise only the label is shown.
                        if (dateText != null && timeText != null) {
                            builder.append(dateText);
                            builder.append(" ");
                            builder.append(timeText);
                        }
                    } else {
                        String notUpdated = MyApplication.getAppContext().getString(2131886488);
                        if (!CNMLJCmnUtil.isEmpty(notUpdated)) {
                            builder.append(notUpdated);
                        }
                    }
                }
            }
            statusText.setText(builder.toString());
        }
    }

    //************************************************************
    // Public method of superclass
    // (オーバーライドしたスーパークラスのパブリックメソッド)
    //************************************************************

    /**
     * <P>Process before switching the fragment (画面切替前の処理)
     * @return 判定結果 (Determination result)
     */
    @Override
    public boolean beforeSwitchFragment() {
        // Before the screen changes, references are dropped, tracking is stopped, and the current
        // device's update is cancelled with its receiver cleared first. Always returns true.
        super.beforeSwitchFragment();
        selectedDevice = null;
        updatingDialog = null;
        webDavPortDialog = null;
        updateTrackingReceiver(((MainActivity) requireActivity()).printerRegistrar);
        CNMLDevice device = ConfigIntSupplier.sCurrentDevice;
        if (device != null) {
            device.setUpdateReceiver(null);
            device.cancelUpdate();
        }
        return true;
    }

    /**
     * <P>Decide processing at back(戻る時の処理を決定する。)
     * @return 判定結果 (Determination result)
     */
    @SuppressWarnings("UnusedReturnValue")
    @Override
    public boolean onBackKey() {
        // Returns true without switching while a tap is still being handled. The flag is set
        // before switching, so repeated back presses are ignored.
        boolean result = true;

        // If it is while tap is processing, do nothing (タップ処理中の場合は何もせず)
        if (getClickedFlg()) {
            return result;
        }
        // Disable further operation (操作を不能にする)
        setClickedFlg(true);
        // Return to the setting screen (設定画面に戻す)
        return switchFragment(ScreenRouter.ScreenType.STS100_DEVICE_SETTING);
    }

    /***
     * <P>Return screen ID linked to this fragment (画面IDを返却する。)
     * @return Screen ID
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.STS001_DEVICE_DETAILS;
    }

    /**
     * <P>Process when fragment is attached (フラグメントがアタッチされた時の処理を実行する。)
     * @param savedInstanceState State information at last close (前回クローズ時の状態情報)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // trackingStarted is reset here, so onResume starts tracking once per activity creation
        // rather than on every resume.
        super.onActivityCreated(savedInstanceState);
        // Reference to the transition control class (画面遷移制御クラスの参照)
        screenController = ScreenRouter.DEFAULT;
        // Screen update: false (画面更新: 不許可)
        trackingStarted = false;

        // A REMOTE_UI screen does not overwrite the stored last screen ID.
        if (screenController.currentScreen != ScreenRouter.ScreenType.REMOTE_UI) {
            // Store current screen type (現在の画面種別を保存)
            DialogUtils.lastScreenId = screenController.currentScreen;
        }

        // Only when attached to an activity (アクティビティにアタッチされている場合のみ)
        if (mActivityListener != null && getActivity() != null) {

            View headerBar1 = getActivity().findViewById(2131297434);
            Toolbar actionBar = headerBar1.findViewById(2131297968);
            // The title and support action bar are set only when the toolbar exists.
            if (actionBar != null){

                // Display Setting Fragment Title Name
                // (設定画面のタイトル名表示)
                actionBar.setTitle(2131887497);
                // Allocate the specified toolbar to the app bar (指定されたツールバーをアプリバーに割り当てる)
                AppCompatActivity parentActivityQA = (AppCompatActivity) getActivity();
                parentActivityQA.setSupportActionBar(actionBar);
            }

            // Initialize UI (UIを初期化する。)
            // Additional update View initialization (追加更新Viewの初期化)
            additionalUpdateView = getActivity().findViewById(2131297419);
            // Indication status label initialization (状態ラベルの初期化)
            statusText = getActivity().findViewById(2131297430);
            // Port number change View initialization (ポート番号変更Viewの初期化)
            portSettingView = getActivity().findViewById(2131297420);
            // Performs PDF print option View initialization (PDF印刷オプションViewの初期化)
            printOptionView = getActivity().findViewById(2131297421);
            // Web DAV port change View initializing this View (Web DAVポート変更Viewの初期化)
            webDavPortView = getActivity().findViewById(2131297422);

            // Set onClick listener to each view (各Viewにリスナを設定する。)
            // Add update view (追加更新ビューにリスナを設定する。)
            if (additionalUpdateView != null) {
                additionalUpdateView.setOnClickListener(this);
            }

            // Port number change View (ポート番号変更Viewにリスナを設定する。)
            if (portSettingView != null) {
                portSettingView.setOnClickListener(this);
            }

            // PDF print option View (PDF印刷オプションViewにリスナを設定する。)
            if (printOptionView != null) {
                printOptionView.setOnClickListener(this);
            }

            // Web DAV port change View (Web DAVポート変更Viewにリスナを設定する。)
            if (webDavPortView != null) {
                webDavPortView.setOnClickListener(this);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(2131493367, container, false);
    }

    /**
     * <P>リスナ登録済みのViewをクリックした時の処理<BR>
     *    取得した設定種別とクリック状態を元に処理を継続する<BR>
     *    (Processing when clicking a View registered for listener
     *    Continue processing based on acquired settings type and click state)</P>
     */
    @Override
    public void onClick(View v) {

        // Click check (クリックチェック)
        // If a null pointer of View is passed, we do nothing (Viewのヌルポインタが渡された場合は何もしない)
        // If it is being processed, do nothing (処理中の場合は何もしない)
        if (v == null || this.getClickedFlg()) {
            // Once set, the click flag blocks every tap. The additional update tap also holds the
            // "additionalUpdating" block key. Both stay held until the finished or failure dialog
            // is answered, or an immediate result of 3 arrives.
            return;
        }

        // Addition update button is pushed (追加更新ボタンが押された時)
        if (v.getId() == 2131297419) {

            // Disable further operation (操作を不能にする)
            setClickedFlg(true);
            // Set BlockKey (BlockKeyの設定)
            BlockKeyManager.addBlockKey("additionalUpdating");

            // Maintain additional update device (追加更新デバイスの情報を保持する)
            selectedDevice = ConfigIntSupplier.sCurrentDevice;

            // The additional update dialog is displayed (追加更新ダイアログを表示する。)
            mainHandler.post(new ShowUpdatingDialogTask(this));

            // Port number change button is pushed (ポート番号変更ボタンが押された時)
        } else if (v.getId() == 2131297420) {

            CNMLDevice device = ConfigIntSupplier.sCurrentDevice;
            if (device != null) {
                CNMLACmnLog.outObjectMethod(3,  this,
                        "showPortSettingDialog");
                final PortSettingsDialogHandler onPortSettings =
                        new PortSettingsDialogHandler(this, device);
                FragmentManager fragmentManager = getActivityFragmentManager();
                // The tag check stops a second dialog from opening. Taps are still disabled when a
                // dialog is already shown, as long as there is a current device.
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag(DIALOG_TAG_PORT_SETTING) == null) {
                    ConfigDialog.newWithTitleIds(onPortSettings,
                            2131886623,
                            0,
                            2131886665,
                            2131886506,
                            2131493288,
                            true).showDialog(fragmentManager, DIALOG_TAG_PORT_SETTING);
                }
                // Disable further operation (操作を不能にする)
                setClickedFlg(true);
            }

            // PDF print option button is pushed (PDF印刷オプションボタンが押された時)
        } else if (v.getId() == 2131297421) {

            CNMLDevice device = ConfigIntSupplier.sCurrentDevice;
            if (device != null) {
                CNMLACmnLog.outObjectMethod(3,  this,
                        "showPrintOptionDialog");
                final PdfPrintOptionDialogHandler onPrintOptionSettings =
                        new PdfPrintOptionDialogHandler(this, device);
                FragmentManager fragmentManager = getActivityFragmentManager();
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag(DIALOG_TAG_PRINT_OPTION_SETTING) == null) {
                    // Same pattern as the port dialog: shown only if no dialog with this tag
                    // exists, and taps are disabled whenever a current device exists.
                    ConfigDialog.newWithTitleIds(
                            onPrintOptionSettings,
                            2131886630,
                            0,
                            2131886612,
                            2131886506,
                            2131493289,
                            true).showDialog(fragmentManager, DIALOG_TAG_PRINT_OPTION_SETTING);
                }
                // Disable further operation (操作を不能にする)
                setClickedFlg(true);
            }
        } else if (v.getId() == 2131297422) {
            final CNMLDevice device = ConfigIntSupplier.sCurrentDevice;
            // Only a RemotePrinter has a WebDAV port. Unlike the other branches, this one does not
            // set the click flag, so only the tag check prevents repeated dialogs.
            if (device instanceof RemotePrinter) {
                RemotePrinter remotePrinter = (RemotePrinter) device;
                CNMLACmnLog.outObjectMethod(3, this,
                        "showWebDAVPortDialog");
                // Temporarily save data (データを一時保存)
                webDavPath = remotePrinter.getWebDavPort();

                // The port read above stays in webDavPath while this dialog is open.
                WebDavPortDialogListener onWebDavPort = new WebDavPortDialogListener(this, remotePrinter);

                // Display dialog (ダイアログ表示)
                FragmentManager fragmentManager = this.getActivityFragmentManager();
                // Display if it does not exist (存在しない場合は表示)
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag(DIALOG_TAG_WEBDAV_PORT) == null) {
                    // The dialog is kept in webDavPortDialog, and beforeSwitchFragment drops that
                    // reference.
                    webDavPortDialog = ConfigDialog.newWithTitleIds(
                            onWebDavPort,
                            2131886725,
                            0,
                            2131886612,
                            2131886506,
                            2131493323,
                            true);
                    webDavPortDialog.showDialog(fragmentManager, DIALOG_TAG_WEBDAV_PORT);
                }
            }
        }
    }

    /**
     * <P>画面切替以外で一時停止した場合は機器追跡を停止する。<P>
     */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");

        // When pausing for a fragment switch, beforeSwitchFragment has already stopped tracking.
        if (!getSwitchFragmentFlag()) {
            updateTrackingReceiver(((MainActivity) requireActivity()).printerRegistrar);
        }
    }

    /**
     * <P>フラグメントに制御が戻った時の処理を規定する。<BR>
     * ・機器追跡を開始する。</P>
     */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");

        CNMLDevice device = ConfigIntSupplier.sCurrentDevice;
        // Initialization process (初期化処理)
        if (device != null) {
            // The UI is refreshed on every resume with error code 0, so the status label is
            // rebuilt as well.
            updateUiItems(device, 0);

            // Start tracking only once (追跡は一度だけ開始する)
            if (!trackingStarted) {
                // trackingStarted is set even when these conditions fail, so tracking is not
                // retried on later resumes until onActivityCreated resets the flag.
                if (ConfigIntSupplier.sPendingFlag && !device.isManuallyRegister()) {
                    if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                        Printer printer = ((MainActivity) requireActivity())
                                .printerRegistrar.getSelectedPrinter();
                        // On ARC, the connection is checked only for a PrinterDeviceInfo with a
                        // non-empty MAC, and earlier tracking is stopped first.
                        if (printer instanceof PrinterDeviceInfo
                                && !CNMLJCmnUtil.isEmpty(printer.getMacAddress())) {
                            PrinterDeviceInfo printerInfo = (PrinterDeviceInfo) printer;
                            updateTrackingReceiver(((MainActivity) requireActivity()).printerRegistrar);
                            ConnectionHelper.checkConnection(printerInfo, new DeviceAddressCallback(this, printerInfo));
                        }
                    } else {
                        CNMLACmnLog.outObjectMethod(3, this, "executeTrackingDevice");
                        // Stop the previous tracking (前回の追跡を停止する)
                        updateTrackingReceiver(((MainActivity) requireActivity()).printerRegistrar);

                        /** Acquires an instance of the callback class (コールバッククラスのインスタンスを取得) */
                        DeviceTrackingReceiver updateReceiver
                                = new DeviceTrackingReceiver(this,
                                mainHandler,
                                device);

                        // Determine whether the same device is targeted (同じデバイスが対象か判断)
                        if (ConfigIntSupplier.sCurrentDevice != null
                                && CNMLJCmnUtil.stringEqual(device.getMacAddress(),
                                ConfigIntSupplier.sCurrentDevice.getMacAddress())) {
                            // If it is the same device, hold the newer one (同じデバイスなら新しい方を保持する)
                            ConfigIntSupplier.sCurrentDevice = device;
                        }

                        // Set the network interface mode for device search (機器検索用のインターフェースを設定する)
                        NetworkRouter.INSTANCE.setFindInterfaceModeForDevice();

                        /** Build a list of devices for tracking (追跡用のデバイスのリストを構築) */
                        ArrayList<CNMLDevice> deviceList = new ArrayList<>();
                        // Add track device (追跡デバイスとして登録)
                        deviceList.add(device);

                        /**デバイス追跡を開始する。 */
                        CNMLDeviceManager.setTrackingReceiver(updateReceiver);
                        // The receiver is set before tracking starts, so the first result from the
                        // one-device list already has a receiver.
                        CNMLDeviceManager.trackingDevices(deviceList);
                    }
                }

                // Flag in progress tracking (追跡中のフラグを立てる)
                trackingStarted = true;
            }
        }
    }

    /** Additional update Dialog listener (追加更新ダイアログリスナー) */
    public final class AdditionalUpdateDialogListener extends BaseDialogFragment
            implements ProgressDialogFragment.ProgressListener {

        /**
         * Runs when the progress dialog is created. All discovery stops first, then an observer
         * updates only the PRINT capability of selectedDevice. A result of 0 means the outcome
         * arrives later through DeviceTrackingCallback.
         */
        @Override
        public void onDialogShown(@NonNull String tag, @NonNull AlertDialog dialog) {
            DeviceDetailFragment fragment = DeviceDetailFragment.this;

            // Device tracking itself is stopped (デバイス追跡自体は停止する)
            stopDeviceDiscovery(((MainActivity) fragment.requireActivity()).printerRegistrar);
            // Acquires an instance of the callback class (コールバッククラスのインスタンスを取得)
            DeviceTrackingCallback trackingCallback = new DeviceTrackingCallback(fragment);

            ArrayList<DeviceCapability> capabilities = new ArrayList<>(1);
            capabilities.add(DeviceCapability.PRINT);
            DeviceUpdateObserver observer = new DeviceUpdateObserver(fragment.selectedDevice, capabilities);
            observer.callback = trackingCallback;
            fragment.getActivity();

            // Execute additional update (追加更新を実行する)
            int result = observer.execute();
            // Result 3 gets no failure dialog. The UI is redrawn with code 0, the progress dialog
            // is closed, and the block key and taps are released here. The callback is cleared for
            // both immediate results.
            if (result == 3) {
                observer.callback = null;
                CNMLDevice device = ConfigIntSupplier.sCurrentDevice;
                if (device != null) {
                    fragment.updateUiItems(device, 0);
                }
                // Dismiss progress dialog (進捗ダイアログを消去する。)
                DialogFragment progressDialog = fragment.updatingDialog;
                if (progressDialog != null) {
                    Dialog intermediateDialog = progressDialog.getDialog();
                    if (intermediateDialog != null) {
                        intermediateDialog.dismiss();
                    }
                    // The reference is nulled so ShowUpdatingDialogTask can show a new progress
                    // dialog next time.
                    fragment.updatingDialog = null;
                }
                // Release BlockKey (BlockKeyの解除)
                BlockKeyManager.removeBlockKey("additionalUpdating");
                // Tap processing is restarted (タップ処理を再開する)
                fragment.setClickedFlg(false);
            } else if (result != 0) {
                // Any other non-zero result is a failure. The block key and taps are released only
                // when the failure dialog is answered.
                observer.callback = null;
                CNMLDevice device = ConfigIntSupplier.sCurrentDevice;
                if (device != null) {
                    fragment.updateUiItems(device, result);
                }
                // Dismiss progress dialog (進捗ダイアログを消去する。)
                DialogFragment progressDialog = fragment.updatingDialog;
                if (progressDialog != null) {
                    Dialog intermediateDialog = progressDialog.getDialog();
                    if (intermediateDialog != null) {
                        intermediateDialog.dismiss();
                    }
                    fragment.updatingDialog = null;
                }
                // Show failure dialog (失敗ダイアログを表示する。)
                FragmentManager fragmentManager = fragment.getActivityFragmentManager();
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag(DIALOG_TAG_UPDATE_REFRESH_TAG) == null) {
                    ConfirmDialog.newWithMessageIds(fragment.new AdditionalRefreshDialogListener(),
                            2131886486, 2131886612, 0, true)
                            .showDialog(fragmentManager, DIALOG_TAG_UPDATE_REFRESH_TAG);
                }
            }
        }

        @Override
        public void onDialogDismissed(int resultCode, @NonNull String tag) {

        }

        @Override
        public void onDialogCancelled(@NonNull String tag) {
        }
    }

    /** Dialog listener without processing (処理のないダイアログリスナー) */
    public static class EmptyDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Override
        public void onShown(String tag, AlertDialog dialog) { }

        @Override
        public void onDismissed(int result, String tag) { }
    }

    /*Port number change dialog listener (ポート番号変更ダイアログリスナー */
    public final class PortInputDialogListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {

        @Override
        public void onShown(@NonNull String tag, @NonNull AlertDialog dialog) {

        }

        /**
         * Any button reselects the port text. Nothing happens while portInputDialog is null.
         */
        @Override
        public void onDismissed(int buttonNo, @NonNull String tag) {

            selectDialogText(DeviceDetailFragment.this, portInputDialog);
        }
    }

    /** Finished update dialog listener (更新終了ダイアログリスナー) */
    public final class UpdateFinishedDialogListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {

        @Override
        public void onShown(@NonNull String tag, @NonNull AlertDialog dialog) {

        }

        /**
         * Releases the taps and block key that the additional update tap in onClick took.
         */
        @Override
        public void onDismissed(int buttonNo, @NonNull String tag) {

            // Tap processing is restarted (タップ処理を再開する)
            setClickedFlg(false);

            // Release BlockKey (BlockKeyの解除)
            BlockKeyManager.removeBlockKey("additionalUpdating");
        }
    }

    /** Additional update failed dialog listener (追加更新失敗ダイアログリスナー) */
    public final class AdditionalRefreshDialogListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {

        @Override
        public void onShown(@NonNull String tag, @NonNull AlertDialog dialog) {

        }

        @Override
        public void onDismissed(int buttonNo, @NonNull String tag) {
            // Only the failure dialog's tag releases the taps and the block key.
            if (tag.equals(DIALOG_TAG_UPDATE_REFRESH_TAG)) {
                // Tap processing is restarted (タップ処理を再開する)
                setClickedFlg(false);

                // Release BlockKey (BlockKeyの解除)
                BlockKeyManager.removeBlockKey("additionalUpdating");
            }
        }
    }
}
