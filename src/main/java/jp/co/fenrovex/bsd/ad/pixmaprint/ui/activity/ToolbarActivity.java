/*
 * Base activity for the app's screens that adds printer connection handling, the
 * runtime-permission flow, setup launching and guarded intent launching to the activity lifecycle.
 * IP resolution runs on worker threads. startWifiConnectThread takes ConnectionLock and, for Wi-Fi
 * Direct printers, first runs startWifiDirectResolve. That resolve's UI-thread callback releases
 * the lock and then starts a WifiConnectThread, which updates the printer's address and pushes it
 * into dataHub. onResume and onPause claim and release the shared P2pReceiverManager receivers,
 * keyed by this activity's hashCode, and manage NFC dispatch. Permission requests pass through
 * filterPermissions, checkPermissionState and showPermissionExplanation, and the "permission"
 * preferences record when the user must be sent to system settings.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupTarget;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import app.dialog.AlertDialogBuilder;
import apparatus.ApparatusInfo;
import common.Analytics;
import common.AppSettings;
import common.ConnectionLock;
import common.DiagnosisRecorder;
import confirm.ConfirmCallback;
import device.DeletedDeviceScanner;
import dialogs.ConnectionWaitListener;
import dialogs.DialogFactory;
import dialogs.StartIntentClickListener;
import eventlog.EventLogger;
import hub.DataHub;
import launch.LaunchOptions;
import listeners.LaunchOnDismissListener;
import listeners.ScreenPinningWarningListener;
import manual.IpSearchTarget;
import manual.ManualIpApparatus;
import nullscan.HaltingScanner;
import p2p.P2pReceiverManager;
import p2p.P2pState;
import params.MiscIntentParams;
import params.PrintIntentParams;
import params.ScanIntentParams;
import params.ViewerIntentParams;
import printdata.PrintJob;
import printer.ApparatusRepository;
import printer.CanonPrinter;
import res.ResourceUtil;
import scanner.ApparatusMetadataScanner;
import scanner.WifiMetadataScanner;
import search.PrinterSearcher;
import source.ScannerSource;
import system.SystemSettingsUtil;
import trace.Tracer;
import util.IpAddressUtil;
import util.NetworkUtil;
import wifi.WifiHelper;
import wifi.WifiNetworkRequester;

/**
 * ToolbarActivity.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    @Nullable
    public static String lastConnectedName;

    /**
     * Taken from the launching intent's print params in onCreate.
     */
    public List<PrintJob> printJobs;

    /**
     * While true, isPaperSizeSupported returns false without looking at the printer.
     */
    public boolean blocked             = false;
    /**
     * Home confirm type from the misc params. Values 1 and 3 make the home menu item ask for
     * confirmation before goHome.
     */
    public int pendingMode        = 0;
    /**
     * Set by the startActivity overrides and saved across recreation. onResume clears it only when
     * the activity returns from the background.
     */
    public boolean startedActivity     = false;
    /**
     * Cleared in onPause, set again in onResume, and saved in onSaveInstanceState.
     */
    public volatile boolean isForeground        = true;
    public WifiManager wifiManager;

    /**
     * Ids for the managed dialogs built in onCreateDialog. The connecting dialog is shown by
     * startWifiDirectResolve and removed by ResolveWifiDirectResultRunnable.
     */
    static final int DIALOG_WIFI_DIRECT_CONNECTING  = 10000;
    static final int DIALOG_OPEN_WIFI_SETTINGS      = 10001;
    static final int DIALOG_OPEN_WEB_BROWSER        = 10002;

    public int miscMode;
    /**
     * OR-ed with the intent's locked flag in onCreate, so once true it stays true. It hides the
     * home menu and makes onResume finish the activity when the connection changes.
     */
    public boolean lockedMode = false;
    public boolean webLinkOpened;
    /**
     * Holds the single Wi-Fi disconnected prompt. showWifiPromptWith refuses to open another while
     * it is showing, and onPause dismisses it.
     */
    public AlertDialog networkDialog;
    public boolean miscFlag;

    /**
     * Source of the selected apparatus. lastApparatus snapshots it in onCreate for
     * isConnectionChanged.
     */
    public final ApparatusRepository apparatusRepo = new ApparatusRepository(this);
    public final DeletedDeviceScanner deviceScanner = new DeletedDeviceScanner(this, 0);

    public ApparatusInfo lastApparatus = null;

    /**
     * The Wi-Fi printer found at creation, or null when that printer has no MAC address.
     * isConnectionChanged compares against it.
     */
    public CanonPrinter wifiApparatus = null;

    /**
     * Created with the no-argument constructor during field initialisation, so it posts to the
     * looper of the thread that builds the activity. Worker threads use it to reach the UI thread.
     */
    public Handler mainHandler = new Handler();

    /**
     * True while the Wi-Fi Direct connecting dialog, the group wait dialog or the resolve error
     * dialog is up. waitForWifiGroup returns early while it is set, and onResume does not remove
     * the Wi-Fi Direct network while it is set.
     */
    public boolean connectingDialogOpen = false;

    public boolean active = true;

    /**
     * The last started resolve thread. startWifiConnectThread refuses to start another until this
     * one has terminated, and onDestroy marks it cancelled.
     */
    @Nullable
    public WifiConnectThread wifiConnectThread = null;

    /**
     * IPアドレスを解決するスレッド
     */
    public static class WifiConnectThread extends Thread {

        /**
         * Held weakly, so the thread does not keep the activity reachable.
         */
        public WeakReference<ToolbarActivity> activityRef;
        public ApparatusInfo apparatus;
        public IpResolveCallback callback;
        public static final int threadRunId;
        /**
         * Written by onDestroy and read in run, both under this thread object's monitor. When it
         * is set, the callback is skipped.
         */
        public boolean cancelled = false;
        /**
         * Receives the apparatus after a successful resolve.
         */
        public DataHub dataHub;

        static {
            threadRunId = 0;
        }

        public WifiConnectThread(
                ToolbarActivity activity,
                @NonNull ApparatusInfo apparatus,
                @Nullable IpResolveCallback callback,
                @NonNull DataHub dataHub) {
            activityRef = new WeakReference<ToolbarActivity>(activity);
            this.apparatus = apparatus;
            this.callback = callback;
            this.dataHub = dataHub;
        }

        @Override
        public void run() {
            Process.setThreadPriority(10);
            final ToolbarActivity activity = activityRef.get();
            // The wait dialog is added only when no fragment tagged "dialog" exists, so repeated
            // runs do not stack dialogs. commitAllowingStateLoss avoids the exception that a
            // commit would throw after the state is saved.
            if (activity.getSupportFragmentManager().findFragmentByTag("dialog") == null) {
                WaitProgressDialog dialog = new WaitProgressDialog();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(dialog, "dialog");
                transaction.commitAllowingStateLoss();
            }
            boolean result = false;
            if (apparatus instanceof CanonPrinter) {
                CanonPrinter printer = (CanonPrinter)apparatus;
                // Connection types other than 2 resolve through the search address from
                // IpAddressUtil. Type 2 converts the Wi-Fi Direct group owner address instead.
                if (printer.getConnectionType() != 2) {
                    // Wi-Fi SoftAP or STA
                    Tracer.beginSection("resolve_ip_via_wifi");
                    String ipAddr = IpAddressUtil.getSearchAddress(activity);
                    // A return of 0 from updateIpAddress counts as success.
                    result = (printer.updateIpAddress(ipAddr) == 0);
                    Tracer.endSection("resolve_ip_via_wifi");
                } else {
                    // Wi-Fi Direct
                    String address = P2pState.INSTANCE.getGroupOwnerAddress();
                    // With no group owner address the result stays false.
                    if (address != null) {
                        String ipAddr = NetworkUtil.toIpAddress(address);
                        result = (printer.updateIpAddress(ipAddr) == 0);
                    }
                }
            } else if (apparatus instanceof ManualIpApparatus) {
                // 手動IP接続
                String ipAddr = IpAddressUtil.getSearchAddress(activity);
                ManualIpApparatus manualIp = (ManualIpApparatus)apparatus;
                // A manual IP entry is found again by its MAC address at the search address. Only
                // a found apparatus with a non-null IP updates the entry and counts as success.
                PrinterSearcher search = new PrinterSearcher();
                search.setMacAddress(manualIp.getMacAddress());
                search.addSearchTarget(new IpSearchTarget(ipAddr));
                ApparatusInfo found = search.searchOne(null);
                if (found != null && found.getIpAddress() != null) {
                    manualIp.setIpAddress(found.getIpAddress());
                    result = true;
                }
            }
            // On success the connected network name is stored on the apparatus before dataHub is
            // updated, so the hub sees both the new address and the name.
            if (result) {
                if (apparatus instanceof CanonPrinter) {
                    CanonPrinter printer = (CanonPrinter) apparatus;
                    printer.updateConnectedApparatusName(activity);
                } else if (apparatus instanceof ManualIpApparatus) {
                    ManualIpApparatus manual = (ManualIpApparatus) apparatus;
                    manual.updateConnectedApparatusName(activity);
                }
                dataHub.update(apparatus);
            }
            // The wait dialog is dismissed whether or not resolution succeeded. The dismissal is
            // posted to the UI thread, behind the pending add, before the callback runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissWaitDialog();
                }
            });
            // Read under the thread's monitor to match the write in onDestroy.
            boolean cancelled;
            synchronized (this) {
                cancelled = this.cancelled;
            }
            // A failed resolve passes null to the callback. The callback runs on this worker
            // thread, not the UI thread.
            if (!cancelled && callback != null) {
                if (result) {
                    callback.onIpResolved(apparatus);
                } else {
                    callback.onIpResolved(null);
                }
            }
            // Drops the reference after the single call, so the finished thread no longer holds
            // the callback.
            callback = null;
        }
    }

    /**
     * Receives the resolved apparatus, or null on failure, on the WifiConnectThread.
     */
    public interface IpResolveCallback {
        @WorkerThread
        void onIpResolved(ApparatusInfo apparatusInfo);
    }

    /**
     * Set by filterPermissions when extra permissions must be requested without an explanation:
     * READ_EXTERNAL_STORAGE, or fine location when coarse is already granted at API 30 or lower.
     * checkPermissionState then returns 4 for an otherwise empty list.
     */
    public boolean needsReadStorageGrant = false;
    /**
     * Permissions queued by filterPermissions outside its returned list. Each filterPermissions
     * call clears it first.
     */
    public ArrayList<String> extraPermissions = new ArrayList<>();
    /**
     * Set while filtering fine location above API 30: 0 when coarse location was denied, 1
     * otherwise. onRequestPermissionsResult uses 0 to tell whether coarse had been denied before
     * the request.
     */
    public int locationPermissionState = 0;

    /**
     * Hook that receives the denied permissions, or null when none were denied. The base
     * implementation does nothing.
     */
    public void onPermissionResult(int requestCode, @Nullable String[] deniedPermissions) {
        // サブクラスで必要に応じて実装する
    }

    /**
     * Runs the fine location request flow chosen by checkPermissionState. State 0 does nothing.
     * mode picks the explanation texts and whether the settings screen is opened for a result.
     */
    public void requestLocationPermission(final int mode, final boolean finish, int requestCode) {
        // Null comes back when fine location needs no explanation. checkPermissionState then gives
        // 4 if an extra request was queued, otherwise 0.
        String[] permissions = filterPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION});

        int permissionState = checkPermissionState(permissions);
        switch (permissionState) {
            // For a non-zero mode the explanation has no negative button, so this error listener
            // is only reachable with mode 0.
            case 3: {
                showPermissionExplanation(
                        requestCode,
                        permissions,
                        true,
                        false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showPermissionError(true, finish);
                            }
                        },
                        mode);
                break;
            }

            // Nothing is left to explain, so only the extras collected by filterPermissions are
            // requested, and the pending flag is cleared.
            case 4: {
                needsReadStorageGrant = false;
                String[] str_vector = new String[extraPermissions.size()];
                extraPermissions.toArray(str_vector);
                requestPermissions(str_vector, requestCode);
                break;
            }
            // The user must be sent to the app's system settings. Declining there shows the error
            // unless mode is 1.
            case 5: {
                showPermissionExplanation(requestCode, permissions, true, true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mode != 1) {
                                    showPermissionError(true, finish);
                                }
                            }
                        },
                        mode);
                break;
            }

        }
    }

    /**
     * Opens SetupActivity at page 5 with a SetupTarget built from the current SSID, carrying over
     * the current intent's params. isSimple true means manual setup.
     */
    public void launchSetupWithTarget(int requestCode, boolean isSimple) {
        Context context = MyApplication.getAppContext();
        String ssid = NetworkUtil.getSsid(context);
        Intent intent = copyIntentParams(getIntent());
        intent.setClass(this, SetupActivity.class);
        intent.putExtra("SetupActivity.PARAMETER_PAGE", 5);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TYPE", 0);
        intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", !isSimple);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", new SetupTarget(ssid));
        intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", true);
        startActivityForResult(intent, requestCode);
    }

    public void launchSetup(int requestCode, boolean isSimple) {
        Context context = MyApplication.getAppContext();
        String ssid = NetworkUtil.getSsid(context);
        // A current SSID that SetupUtil recognises as a setup network goes to the target page; any
        // other SSID goes to the direct page.
        if (SetupUtil.isSetupSsid(ssid)) {
            launchSetupWithTarget(requestCode, isSimple);
        } else {
            launchSetupDirect(requestCode, isSimple);
        }
    }

    /**
     * Same extras as launchSetupWithTarget, but page 1 and no target.
     */
    public void launchSetupDirect(int requestCode, boolean isSimple) {
        Intent intent = copyIntentParams(getIntent());
        intent.setClass(this, SetupActivity.class);
        intent.putExtra("SetupActivity.PARAMETER_PAGE", 1);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TYPE", 0);
        intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", !isSimple);
        intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", true);
        startActivityForResult(intent, requestCode);
    }

    @NonNull
    public Intent createSetupIntent(@Nullable SetupTarget target, boolean isAutoSetup, int setupType) {
        Intent intent = copyIntentParams(getIntent());
        intent.setClass(this, SetupActivity.class);
        // Page 0 is used only for a manual setup whose type is neither 0 nor 1. For example,
        // isAutoSetup false with setupType 2 gives 0, while setupType 1, or any auto setup, gives
        // 1.
        intent.putExtra("SetupActivity.PARAMETER_PAGE",
                !isAutoSetup && setupType != 0 && setupType != 1 ? 0 : 1);
        intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", isAutoSetup);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TYPE", setupType);
        // The target extra is null when no target is given.
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", target);
        return intent;
    }

    /**
     * 0: 要求不要, 3: 説明を表示, 4: 追加の権限のみ要求, 5: 設定画面へ案内
     */
    public final int checkPermissionState(@Nullable String[] permissions) {
        // A null or empty list means nothing needs explaining: 4 when extra permissions are
        // pending, otherwise 0.
        if (permissions == null || permissions.length == 0) {
            if (needsReadStorageGrant) {
                return 4;
            }
            return 0;
        }
        // onRequestPermissionsResult sets this flag after a denial the system will no longer
        // explain. While it is set, any non-empty request is routed to settings (5).
        SharedPreferences preference_permission = getSharedPreferences("permission", Context.MODE_PRIVATE);
        if (preference_permission.getBoolean("should_guide_to_system_screen", false)) {
            return 5;
        }
        return 3;
    }

    /**
     * Replaces the current dialog with a permission error. isFunction selects the feature-specific
     * text, and Finish closes the activity when OK is tapped. The dialog is kept in currentDialog
     * so onPause can dismiss it.
     */
    public void showPermissionError(boolean isFunction, final boolean Finish) {

        dismissCurrentDialog();

        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        String message;
        if (isFunction) {
            message = getString(R.string.n3000_52_not_excecute_func);
        } else {
            message = getString(R.string.n3000_23_error_permission);
        }
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Finish) {
                    finish();
                }
            }
        });

        currentDialog = dialog.create();
        currentDialog.show();
    }

    /**
     * ユーザがホームボタンを押した際の処理
     */
    public void goHome() {
        // From API 29 the network request held by WifiNetworkRequester is released. Older versions
        // try to restore the previous network and ignore any failure. SelectActivity is then
        // brought to the top, clearing the activities above it.
        if (Build.VERSION.SDK_INT >= 29) { // Android 10(API Level 29)
            WifiNetworkRequester.release(this);
        } else {
            try {
                createWifiHelper().restorePreviousNetwork();
            } catch (Exception e) {
                // ignore
            }
        }
        Intent intent = new Intent(this, SelectActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);

    }

    /**
     * Dismisses any DialogFragment tagged "dialog", such as the one WifiConnectThread adds, and
     * allows state loss so this still works after onSaveInstanceState. Does nothing when no such
     * fragment exists.
     */
    public void dismissWaitDialog() {
        Fragment dialog;
        dialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Picks the dialog from the apparatus's connected network name and type. Wi-Fi off gives the
     * Wi-Fi settings dialog. A manual IP entry known to be on another network gets the Wi-Fi
     * history guide. Other printers get a restore-network button, and remaining manual entries get
     * a plain OK. Any other apparatus type throws IllegalArgumentException.
     */
    public final AlertDialog buildCommErrorDialog(
            @NonNull final ApparatusInfo apparatus,
            @Nullable String title, @NonNull String message) {
        String connectedName;
        int connectionType;
        if (apparatus instanceof CanonPrinter) {
            CanonPrinter printer = (CanonPrinter) apparatus;
            connectedName = printer.getConnectedApparatusName();
            connectionType = printer.getConnectionType();
        } else if (apparatus instanceof ManualIpApparatus) {
            ManualIpApparatus manual = (ManualIpApparatus) apparatus;
            connectedName = manual.connectedApparatusName;
            connectionType = manual.connectionType;
        } else {
            throw new IllegalArgumentException();
        }
        // Status 0 means Wi-Fi is off, 1 means connected to some other network, and -1 means
        // connected to the apparatus's own network.
        int status = resolveConnectionStatus(this, connectedName, connectionType);
        if (status == 0) {
            // 接続されていない
            return DialogFactory.createWifiOffDialog(this, title, SystemSettingsUtil.createWifiSettingsIntent(this));
        }
        if (status == 1
                && connectedName != null
                && apparatus instanceof ManualIpApparatus) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(title);

            // When the system has no Wi-Fi history screen the intent is null, and only an
            // informational OK dialog is built.
            final Intent intent = SystemSettingsUtil.createWifiHistoryIntent(this);
            if (intent != null) {
                builder.setMessage(getString(R.string.n17_20_error_disconnect_wifi_history_guide)
                        + "\n" + connectedName);
                builder.setPositiveButton(R.string.n69_28_yes, new StartIntentClickListener(this, intent));
                builder.setNegativeButton(R.string.n69_29_no, null);
            } else {
                builder.setMessage(getString(R.string.n17_18_error_disconnect_wifi_history)
                        + "\n" + connectedName);
                builder.setPositiveButton(R.string.n7_18_ok, null);
            }
            return builder.create();
        }
        boolean showDataRestore = !(apparatus instanceof ManualIpApparatus);
        AlertDialog.Builder builder = new AlertDialogBuilder(this);
        if (title != null) {
            builder.setTitle(title);
        }
        if (showDataRestore) {
            AlertDialog dialog = builder.setMessage(message)
                    .setPositiveButton(R.string.n158_1_restore_network_func_name,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openRestoreNetwork(ToolbarActivity.this, apparatus);
                                }
                            }
                    ).setNegativeButton(R.string.n7_18_ok, null)
                    .create();
            // The analytics screen and event log are sent when the dialog is shown, not when it is
            // built, so a dialog that is built but never shown is not counted.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // 表示時のみ
                    final String eventName = "CommunicationError";
                    Analytics.sendScreen(eventName);
                    EventLogger.log(eventName);
                }
            });
            return dialog;
        }
        return builder.setMessage(message)
                .setPositiveButton(R.string.n7_18_ok, null).create();
    }

    /**
     * Run on the UI thread by navigateToInfraSetup when no infrastructure setup prompt is needed.
     */
    public interface ProceedCallback {
        @UiThread
        void onProceed();
    }

    /**
     * The infra setup prompt. navigateToInfraSetup replaces it, and onPause dismisses it and
     * clears the field.
     */
    public Dialog infraSetupDialog = null;

    public boolean needsInfraSetup(CanonPrinter printer) {
        // True for any connection type other than 0 or 1, for an AP-mode setting of 2, or when the
        // Wi-Fi AP changed on handover. For example, a type 2 printer always returns true.
        int connectionType = printer.getConnectionType();
        if ((connectionType != 0 && connectionType != 1)
                || printer.getSettingByApMode() == 2) {
            return true;
        }
        if (printer.isWifiApChangedOnHandover()) {
            return true;
        }
        return false;
    }

    // AP is changed when the current AP is different from connecting AP.
    public boolean isApChangedFromOther(ApparatusInfo apparatus) {
        // Apparatus that is not a printer never counts as changed.
        if (!(apparatus instanceof CanonPrinter)) {
            return false;
        }
        CanonPrinter printer = (CanonPrinter) apparatus;
        return printer.isWifiApChangedOnHandover()
                && !printer.isSameAsConnectedAP(this);
    }

    public boolean isPaperSizeSupported(Intent intent) {
        if (blocked) {
            return false;
        }
        // A fresh repository is used rather than apparatusRepo. Apparatus that is not an
        // IjCsPrinterExtension cannot report sizes, so it returns false.
        ApparatusInfo apparatus = new ApparatusRepository(this).getCurrent();
        if (!(apparatus instanceof IjCsPrinterExtension)) {
            return false;
        }
        IjCsPrinterExtension extension = (IjCsPrinterExtension) apparatus;
        int paperSize = getPrintParams(intent).paperSize;
        // The value 65535 is rejected outright.
        if (paperSize == 65535) {
            return false;
        }
        List<CLSSPaperSizeInfo> availablePrintSizeDetails = extension.getAvailablePrintSizeDetails();
        CLSSPaperSizeInfo info;
        int[] marginBorder;
        // The assignments inside the condition run only while the earlier checks hold. An empty
        // list, a null first entry or a null border array leaves hasMarginBorder false without
        // reading further.
        boolean hasMarginBorder = availablePrintSizeDetails != null
                && !availablePrintSizeDetails.isEmpty()
                && (info = availablePrintSizeDetails.get(0)) != null
                && (marginBorder = info.getMarginBorder()) != null && marginBorder[0] != 0;
        // Without a non-zero first margin border value only sizes 4 and 1 pass. For example, size
        // 4 with no size details returns true without consulting the support list.
        if (!hasMarginBorder) {
            return paperSize == 4 || paperSize == 1;
        }
        // With a margin border, the size must appear in getSupportSizeList; a null list rejects
        // every size.
        Integer[] supportSizeList = extension.getSupportSizeList();
        if (supportSizeList == null) {
            return false;
        }
        for (int i = 0; i < supportSizeList.length; i++) {
            if (paperSize == supportSizeList[i].intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether to prompt for infrastructure setup, and otherwise calls callback.onProceed
     * at once. Easy registration prompts only when the AP changed away from the current one.
     * Otherwise needsInfraSetup decides. For direct connections, a direct SSID matching the
     * current SSID also prompts. Apparatus that is not a printer never prompts.
     */
    public void navigateToInfraSetup(@NonNull ApparatusInfo apparatus,
                                     @NonNull ProceedCallback callback,
                                     int requestCode,
                                     boolean isDirect,
                                     boolean isEasyRegistration) {
        boolean needsSetup = false;
        if (apparatus instanceof CanonPrinter) {
            CanonPrinter printer = (CanonPrinter) apparatus;
            if (isEasyRegistration) {
                // APが変更されていたらインフラ化の案内をする
                needsSetup = isApChangedFromOther(apparatus);
            } else if (needsInfraSetup(printer)) {
                Analytics.getInstance().sendEvent(
                        "NavigateInfraSetupInEasyReg", apparatus.getModelName(), 1L);
                needsSetup = true;
            } else if (isDirect && apparatus instanceof IjCsPrinterExtension) {
                // A null direct SSID or a null current SSID leaves needsSetup false.
                String directSsid = ((IjCsPrinterExtension) apparatus).getDirectSsid();
                if (directSsid != null) {
                    String currentSsid = NetworkUtil.getSsid(this);
                    if (currentSsid != null) {
                        needsSetup = NetworkUtil.isSameSsid(directSsid, currentSsid);
                        if (needsSetup) {
                            Analytics.getInstance().sendEvent(
                                    "NavigateInfraSetupInDirect", apparatus.getModelName(), 1L);
                        }
                    }
                }
            }
        }
        if (needsSetup) {
            // needsSetup is only set inside the printer branch, so this cast holds.
            final CanonPrinter printer = (CanonPrinter) apparatus;
            // インフラ化を行うか
            if (infraSetupDialog != null && infraSetupDialog.isShowing()) {
                infraSetupDialog.dismiss();
            }
            infraSetupDialog = null;
            if (infraSetupDialog == null) {
                String message = getString(R.string.n166_2_lead_to_setup_infra_for_use_func);
                AlertDialogBuilder dialog = new AlertDialogBuilder(this);
                infraSetupDialog = dialog
                        .setTitle(null)
                        .setMessage(message)
                        .setPositiveButton(R.string.n69_28_yes,
                                new InfraSetupYesListener(this, printer, requestCode, isDirect))
                        .setNegativeButton(R.string.n69_29_no,
                                new InfraSetupNoListener(this, printer))
                        .create();
            }
            infraSetupDialog.show();
        } else {
            callback.onProceed();
        }
    }

    /**
     * 通信エラーのダイアログを出す
     *
     * @param apparatus 対象のアパラチャ情報
     */
    public void showCannotCommDialog(final ApparatusInfo apparatus) {
        // Builds and shows the dialog on the UI thread: directly when already on the main looper,
        // otherwise posted through runOnUiThread. Worker threads may therefore call this method.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AlertDialog dialog = buildCommErrorDialog(apparatus,
                    null, getString(R.string.n17_5_msg_cant_comm_print));
            dialog.show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = buildCommErrorDialog(apparatus,
                            null, getString(R.string.n17_5_msg_cant_comm_print));
                    dialog.show();
                }
            });
        }
    }

    public final boolean showWifiPrompt() {
        return showWifiPromptWith(null, null);
    }

    public final boolean showWifiPromptWith(
            @Nullable DialogInterface.OnClickListener buttonListener,
            @Nullable DialogInterface.OnDismissListener dismissListener
    ) {
        // Returns false and shows nothing while the previous prompt is still visible. Otherwise
        // the new dialog replaces the reference and true is returned.
        if (networkDialog != null && networkDialog.isShowing()) {
            return false;
        }
        networkDialog = DialogFactory.createWifiDisconnectedDialog(this, buttonListener, dismissListener);
        networkDialog.show();
        return true;
    }

    public boolean showDeletedPrintersDialog() {
        // Returns false and shows nothing when no deleted printers are found. OK then launches
        // direct setup with request code 3.
        DeletedDeviceScanner scanner = new DeletedDeviceScanner(this, 0);
        List<String> deletedModels = scanner.getDeletedPrinterNames(this);
        if (deletedModels.isEmpty()) {
            return false;
        }
        String message = getString(R.string.n166_10_deleted_ble_nfc_printers) + "\n";
        for (String model : deletedModels) {
            // Builds the heading, a blank line, then one name per line. For example, names A and B
            // give "heading\n\nA\nB".
            message += "\n" + model;
        }
        String finalMessage = message;
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(finalMessage)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchSetupDirect(3, false);
                    }
                })
                .create().show();
        return true;
    }

    /**
     * 接続されている機種の情報を調べる
     *
     * @return 0: not connected
     *         1: connected except this app
     *        -1: connected by this app
     */
    public int resolveConnectionStatus(
            @NonNull Context context,
            @Nullable String connectedName,
            int connectingType) {
        // Wi-Fi OFF = not connected
        int networkStatus = NetworkUtil.getWifiState(context);
        if (networkStatus == 0) {
            return 0;
        }
        // Any exception while reading peers or Wi-Fi info is swallowed and leaves connected false,
        // which gives 1. A null name also gives 1 while Wi-Fi is on.
        boolean connected = false;
        try {
            if (connectedName != null) {
                // Type 2 matches a Wi-Fi Direct peer in CONNECTED state with the same device name.
                if (connectingType == 2) {
                    List<WifiP2pDevice> peerList = P2pState.INSTANCE.getPeers();
                    if (peerList != null) {
                        for (int i = 0; i < peerList.size(); i++) {
                            if ((peerList.get(i).status == WifiP2pDevice.CONNECTED) &&
                                    peerList.get(i).deviceName.equals(connectedName)) {

                                connected = true;
                                break;
                            }
                        }
                    }
                } else {
                    WifiHelper helper = new WifiHelper(getApplicationContext(), false, 0);
                    WifiInfo wifiInfo = helper.getConnectionInfo();
                    if (wifiInfo != null) {
                        String ssid = wifiInfo.getSSID();
                        // SSIDs can be reported inside double quotes, so three forms match: equal
                        // as is, the name equal to the quoted SSID, or the SSID equal to the
                        // quoted name. For example, an SSID reported as "abc" with its quotes
                        // matches the name abc through the third check.
                        if (ssid.equals(connectedName)) {
                            connected = true;
                        } else if (("\"" + ssid + "\"").equals(connectedName)) {
                            connected = true;
                        } else if (ssid.equals("\"" + connectedName + "\"")) {
                            connected = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // nothing
        }
        return (connected ? -1 : 1);
    }

    /**
     * Tries a Custom Tab pinned to one browser package. If that fails with
     * ActivityNotFoundException, a plain VIEW intent goes through launchIntentSafely with the
     * fallback event name. If nothing handles that either, the browser-not-found dialog is shown.
     * The first event name is logged only after a Custom Tab launch succeeds.
     */
    public void openWebPage(@NonNull String url, @NonNull String eventName, @NonNull String fallbackEventName) {
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.color47))
                    .build();
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(this, Uri.parse(url));
            Analytics.sendScreen(eventName);
            EventLogger.log(eventName);
        } catch (ActivityNotFoundException e) {
            // Chromeが無い場合は他のブラウザで開く
            try {
                launchIntentSafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new LaunchOptions(),
                        fallbackEventName);
            } catch (ActivityNotFoundException e2) {
                new WebBrowserNotFoundDialogFragment().show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    @UiThread
    public void launchIntentSafely(
            Intent intent,
            LaunchOptions options,
            String eventName) {
        // Logging
        if (eventName != null) {
            // Logging happens before validation, so a null intent is still logged and then
            // ignored.
            Analytics.sendScreen(eventName);
            EventLogger.log(eventName);
        }

        // Parameter validation
        if (intent == null) {
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK
        if (options.newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Screen pinning
        AlertDialog dialog = null;
        // While the screen is pinned, launching is replaced by a warning dialog whose listener
        // receives the options, and nothing starts here.
        if (SystemSettingsUtil.isScreenPinned(this)) {
            String message = String.format(
                    getString(R.string.n101_5_os_setting_warning),
                    getString(R.string.n101_7_screen_pinning_mode),
                    getString(R.string.n100_2_app_name_full),
                    getString(R.string.n101_7_screen_pinning_mode)
            );
            dialog = DialogFactory.createWarningDialog(this, null, message,
                    new ScreenPinningWarningListener(this, options));
        }
        if (dialog != null) {
            dialog.show();
            return;
        }

        // Check Wi-Fi
        Uri uri = intent.getData();
        // An http or https URI sets webLinkOpened, which makes onPause show the opening-browser
        // toast.
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("https".equalsIgnoreCase(scheme) ||
                "http".equalsIgnoreCase(scheme)) {

                webLinkOpened = true;
            }
        }
        WifiHelper helper = options.checkWifi ? createWifiHelper() : null;
        // With options.checkWifi set and the device connected to a printer network, the launch
        // waits behind a progress dialog. The show listener gets the URI host, a 20000 value and
        // the handler. The dismiss listener carries the intent and options to
        // LaunchOnDismissListener.
        if (helper != null
                && helper.isConnectedToPrinter() && uri != null) {
            String host = uri.getHost();
            Handler handler2 = mainHandler;
            if (handler2 == null) {
                throw new IllegalArgumentException("handler cannot be null");
            }
            final ProgressDialog progressDialog = DialogFactory.createProgressDialog(
                    this, getString(R.string.n13_4_msg_wait),
                    false);
            progressDialog.setOnShowListener(new ConnectionWaitListener(20000, host, handler2, progressDialog));
            progressDialog.setOnDismissListener(new LaunchOnDismissListener(this, intent, options));
            progressDialog.show();
        } else {
            // Otherwise the intent starts at once, and the activity finishes when
            // finishAfterLaunch is set.
            startActivity(intent);
            if (options.finishAfterLaunch) {
                finish();
            }
        }
    }

    /**
     * When Wi-Fi Direct is enabled, checks on a worker thread whether a formed group's owner
     * address equals the current Wi-Fi BSSID. If it does, that Wi-Fi connection is dropped and the
     * wait dialog stays up ten seconds; otherwise the dialog closes as soon as the check is done.
     * connectingDialogOpen keeps runs from overlapping and is cleared on the UI thread when the
     * dialog closes.
     */
    public final void waitForWifiGroup(final WifiInfo info) {
        if (!P2pState.INSTANCE.isEnabled()) {
            return;
        }
        // A null info or BSSID leaves nothing to compare against the group owner.
        if (info == null || info.getBSSID() == null) {
            return;
        }
        if (connectingDialogOpen) {
            return;
        }
        final AlertDialog waitDialog = DialogFactory.createProgressDialog(this, getString(R.string.n13_4_msg_wait), false);
        connectingDialogOpen = true;
        waitDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(10);
                if (!P2pState.INSTANCE.isGroupFormed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            connectingDialogOpen = false;
                        }
                    });
                    return;
                }
                try {
                    boolean needWait = false;
                    Context context = MyApplication.getAppContext();
                    WifiHelper helper = new WifiHelper(context.getApplicationContext(), false, 0);
                    String bssid = info.getBSSID();
                    if (P2pState.INSTANCE.isGroupFormed()) {
                        WifiP2pGroup group = P2pReceiverManager.INSTANCE.getGroup();
                        // MAC strings are compared ignoring case.
                        if (group != null && bssid.equalsIgnoreCase(group.getOwner().deviceAddress)) {
                            helper.disconnect();
                            needWait = true;
                        }
                    }
                    if (needWait) {
                        // The ten-second sleep follows the disconnect. An interrupt ends it early
                        // and restores the flag.
                        Thread.sleep(10000);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        connectingDialogOpen = false;
                    }
                });
            }
        }).start();
    }

    @UiThread
    public void launchIntent(Intent intent, String eventName) {
        // Same as launchIntentSafely with default LaunchOptions.
        launchIntentSafely(intent, new LaunchOptions(), eventName);
    }

    public WifiHelper createWifiHelper() {
        Context appContext = getApplicationContext();
        return new WifiHelper(appContext, true, 0);
    }

    /**
     * 選択中のアパラチャのIPアドレスを解決する
     *
     * @param  apparatus 対象のアパラチャ情報
     * @param  callback 終了時に呼び出すコールバック
     * @return True if the thread was started
     */
    public boolean startWifiConnectThread(
            @NonNull final ApparatusInfo apparatus,
            @Nullable final IpResolveCallback callback) {

        // マルチタスクによる2重起動防止
        if (wifiConnectThread != null && wifiConnectThread.getState() != Thread.State.TERMINATED) {
            return false;
        }

        // ConnectionLock is taken before any other work. Each early return below releases it, and
        // the Wi-Fi Direct path keeps it until onWifiDirectResult runs.
        if (!ConnectionLock.tryAcquire()) {
            return false;
        }

        // Wi-Fi未接続ダイアログの表示
        boolean networkEnabled = NetworkUtil.isWifiConnected(this);
        // Without Wi-Fi the prompt is shown, the lock released and false returned.
        if (!networkEnabled) {
            showWifiPrompt();
        }

        if (!networkEnabled) {
            ConnectionLock.release();
            return false;
        }

        // Change API according to connection type
        if (apparatus instanceof CanonPrinter) {
            final CanonPrinter printer = (CanonPrinter)apparatus;
            // For Wi-Fi Direct, the group resolve runs first without an error dialog. The IP
            // thread starts only when its result is 0; any other result ends without calling the
            // IpResolveCallback.
            if (printer.getConnectionType() == 2) {
                // Wi-Fi Direct
                startWifiDirectResolve(
                        printer,
                        new WifiDirectResolveCallback() {
                            // called on the UI thread
                            @Override
                            public void onWifiDirectResult(int result) {
                                ConnectionLock.release();
                                if (result == 0) {
                                    wifiConnectThread = new WifiConnectThread(
                                            ToolbarActivity.this,
                                            apparatus, callback, dataHub);
                                    wifiConnectThread.start();
                                }
                            }
                            // called via ResolveWifiDirectRunnable which is worker thread
                            @Override
                            public void onStart() {
                                // nop
                            }
                        },
                        false);
                // True here means startWifiDirectResolve was called, even if it refused because a
                // resolve was already running.
                return true;
            }
        }

        // For other connection types the lock is released before the thread starts, so it covers
        // only this start-up step.
        ConnectionLock.release();
        wifiConnectThread = new WifiConnectThread(this, apparatus, callback, dataHub);
        wifiConnectThread.start();
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        // Null intents are ignored. Any launch marks startedActivity, which onSaveInstanceState
        // saves.
        if (intent == null) {
            return;
        }
        startedActivity = true;

        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same null guard and flag as startActivity.
        if (intent == null) {
            return;
        }
        startedActivity = true;

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * onStart runs on the resolver worker thread before it waits. onWifiDirectResult runs on the
     * UI thread with 0 for resolved, -1 for not connected or not resolved, and 1 for interrupted.
     * If the activity is finishing, or a resolve is already running, it runs with 1.
     */
    public interface WifiDirectResolveCallback {
        @UiThread
        void onWifiDirectResult(int result);

        @WorkerThread
        void onStart();
    }

    /**
     * Wi-Fi Direct経由でIPアドレスを解決する。解決中の場合は解決を始めず、コールバックに1を渡す。
     *
     * @param printer 接続先プリンタ
     * @param callback 終了時に呼び出すコールバックのオブジェクト
     * @param showErrorDialog trueにすると、接続エラーの場合にエラーメッセージを出す
     */
    public void startWifiDirectResolve(
            @NonNull CanonPrinter printer,
            @NonNull WifiDirectResolveCallback callback,
            boolean showErrorDialog) {
        // The check and the start happen under threadLock, the same lock the worker uses to clear
        // resolveThread and the cancel listener uses to interrupt it. A printer with a connection
        // type other than 2 throws IllegalArgumentException.
        synchronized (threadLock) {
            if (printer.getConnectionType() != 2) {
                throw new IllegalArgumentException("Illegal connection type: "
                    + printer.getConnectionType());
            }
            // While a resolve is running, a second call starts nothing and its callback gets 1.
            if (resolveThread != null) {
                // This callback runs synchronously on the calling thread while threadLock is held.
                callback.onWifiDirectResult(1);
                return;
            }
            // Shown before the thread starts, so it is up before any result can be posted.
            // Cancelling it interrupts the thread through onCreateDialog's listener.
            showDialog(DIALOG_WIFI_DIRECT_CONNECTING);
            resolveThread = new Thread(new ResolveWifiDirectRunnable(
                    this,
                    printer,
                    callback,
                    showErrorDialog));
            resolveThread.start();
        }
    }

    /**
     * Registered in onResume while NFC is enabled and unregistered in onPause.
     */
    public BroadcastReceiver nfcReceiver = null;

    /**
     * Non-null while a Wi-Fi Direct resolve runs. It is read and written only under threadLock.
     */
    @Nullable
    public Thread resolveThread = null;
    @NonNull public final Object threadLock = new Object();

    /**
     * Built in onCreate from three scanner sources and handed to every WifiConnectThread.
     */
    public DataHub dataHub;

    /**
     * The permission explanation or error dialog. dismissCurrentDialog closes it before a new one
     * is shown and in onPause.
     */
    public Dialog currentDialog = null;
    /**
     * Set when onResume finishes a locked activity because the connection changed.
     */
    public boolean finishRequested = false;
    public boolean hasFinished = false;

    @NonNull
    public MiscIntentParams getMiscParams(@NonNull Intent intent) {
        // Returns the extra when it is a MiscIntentParams, otherwise a fresh default, so callers
        // never get null.
        Parcelable params = intent.getParcelableExtra("params.MISC");
        if (params instanceof MiscIntentParams) {
            return (MiscIntentParams) params;
        }
        return new MiscIntentParams();
    }

    @NonNull
    public PrintIntentParams getPrintParams(@NonNull Intent intent) {
        // Same fallback rule for the print params.
        Parcelable params = intent.getParcelableExtra("params.PRINT");
        if (params instanceof PrintIntentParams) {
            return (PrintIntentParams) params;
        }
        return new PrintIntentParams();
    }

    public IjCsPrinterExtension.SettingList loadPmonoSettingList(Context context) {
        // Returns null unless the list_pmono string array has exactly two entries, which are
        // inserted in order.
        IjCsPrinterExtension.SettingList settingList = new IjCsPrinterExtension.SettingList(13, null);
        String[] values = ResourceUtil.getStringArray(context, "list_pmono");
        if (values.length != 2) {
            return null;
        }
        for (int i = 0; i < values.length; i++) {
            settingList.items.add(i, values[i]);
        }
        return settingList;
    }

    /**
     * Progress fragment that WifiConnectThread adds under the tag "dialog" and dismissWaitDialog
     * removes.
     */
    public static class WaitProgressDialog extends MyDialogFragment {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Back presses and outside taps cannot close it, so it stays until the thread's
            // dismissal runs.
            this.setCancelable(false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(R.string.n13_4_msg_wait));
            dialog.setIndeterminate(false);
            return dialog;
        }

    }

    /**
     * Checks whether a temporary file can be created in the given tree.
     *
     * @return true if the file could not be created
     */
    public boolean canWriteToTree(String uri) {
        String treeUri = uri;
        DocumentFile documentFile = DocumentFile.fromTreeUri(
                this, Uri.parse(treeUri)
        );
        // Check document file can be made and delete it.
        DocumentFile temp = documentFile.createFile(
                "text/plain", "scan___temporary___file");
        // A null result means the tree would not create the probe file, reported as true. A
        // created probe is deleted before false is returned.
        if (temp == null) {
            return true;
        }
        temp.delete();
        return false;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connectingDialogOpen = false;
        // savedInstanceState復元
        if (savedInstanceState != null) {
            // Restores the flags written by onSaveInstanceState. A restored state without a saved
            // foreground flag defaults to false.
            startedActivity = savedInstanceState.getBoolean(
                    "parms.STARTACTIVITY", false);
            isForeground = savedInstanceState.getBoolean(
                    "parms.isForeground", false);
        } else {
            startedActivity = false;
            isForeground = true;
        }

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Intent intent = getIntent();
        PrintIntentParams printParams = getPrintParams(intent);
        printJobs = printParams.printJobs;
        MiscIntentParams miscParams = getMiscParams(intent);

        // The OR keeps lockedMode true if it was already set.
        lockedMode = lockedMode || miscParams.locked;
        miscMode = miscParams.launchMode;
        miscFlag = miscParams.launchOption;
        pendingMode = miscParams.homeConfirmType;

        lastApparatus = apparatusRepo.getCurrent();
        // A Wi-Fi printer without a MAC address counts as none. isConnectionChanged applies the
        // same rule.
        wifiApparatus = deviceScanner.getWifiPrinter(true);
        if (wifiApparatus.getMacAddress() == null) {
            wifiApparatus = null;
        }

        Context appContext = getApplicationContext();

        // Targeted apparatus
        ApparatusRepository repository = new ApparatusRepository(MyApplication.getAppContext());
        ApparatusMetadataScanner imp1 = new ApparatusMetadataScanner(repository);
        ScannerSource imp2 = new ScannerSource(imp1);

        // Scanning none apparatus
        ScannerSource imp3 = new ScannerSource(new HaltingScanner());

        // Wi-Fi
        ScannerSource imp4 = new ScannerSource(new WifiMetadataScanner(appContext, 1));
        // The hub is built from the three sources in this order. WifiConnectThread updates it
        // after each successful resolve.
        dataHub = new DataHub(imp2, imp3, imp4);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Locked activities show no home menu.
        if (!lockedMode) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (lockedMode) {
            return false;
        }
        if (item.getItemId() == R.id.action_home) {
            // Home types 1 and 3 ask for confirmation with different messages before going home;
            // any other value goes home at once.
            if (pendingMode == 1) {
                DialogFactory.showConfirmDialog(this, R.string.n3_5_msg_select_clear, new ConfirmCallback(1) {
                    @Override
                    public void onConfirm() {
                        goHome();
                    }
                });
            } else if (pendingMode == 3) {
                DialogFactory.showConfirmDialog(this, R.string.n66_8_msg_delete_conv_result, new ConfirmCallback(1) {
                    @Override
                    public void onConfirm() {
                        goHome();
                    }
                });
            } else {
                goHome();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The thread keeps running. Marking it cancelled under its monitor only stops its
        // callback, and the field is cleared.
        WifiConnectThread thread = wifiConnectThread;
        if (thread != null) {
            synchronized (thread) {
                thread.cancelled = true;
            }
            wifiConnectThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // NFC接続
        if (nfcReceiver != null) {
            // The NFC receiver from onResume is unregistered and dropped.
            unregisterReceiver(nfcReceiver);
            nfcReceiver = null;
        }

        isForeground = false;

        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        // A web link opened by launchIntentSafely shows a toast at the top one second after
        // pausing. The flag is cleared so the toast appears once per launch.
        if (webLinkOpened) {
            webLinkOpened = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = getString(R.string.n22_24_opening_web_browser);
                    Toast t = Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    t.show();
                }
            }, 1000);
        }

        // Wi-Fi Direct connection
        P2pReceiverManager p2pReceivers = P2pReceiverManager.INSTANCE;
        // Only the activity whose hashCode claimed the shared Wi-Fi Direct receivers tears them
        // down. Resetting ownerHash to 0 lets the next resumed activity claim them, and the lock
        // on the manager keeps claiming and releasing from interleaving.
        synchronized (p2pReceivers) {
            if (p2pReceivers.ownerHash == hashCode()) {
                p2pReceivers.ownerHash = 0;
                unregisterReceiver(p2pReceivers.receiver);
                p2pReceivers.state.reset();
                p2pReceivers.p2pManager = null;
                p2pReceivers.channel = null;
                p2pReceivers.receiver = null;
            }
        }

        // Permission and infra setup dialogs are dismissed when the activity leaves the
        // foreground.
        dismissCurrentDialog();
        if (infraSetupDialog != null && infraSetupDialog.isShowing()) {
            infraSetupDialog.dismiss();
        }
        infraSetupDialog = null;
    }

    /**
     * Set when the explanation opens the settings screen for a result. onActivityResult then
     * reports the fine location state to onPermissionResult.
     */
    public boolean awaitingPermissionSettings = false;


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only fine location is checked, whatever the explanation covered, and the same
        // requestCode is passed on.
        if (awaitingPermissionSettings) {
            awaitingPermissionSettings = false;
            boolean finePermission = hasFineLocationPermission();
            if (!finePermission) {
                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                onPermissionResult(requestCode, permissions);
            } else {
                onPermissionResult(requestCode, null);
            }
        }
    }

    public boolean hasFineLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean requestLocationIfMissing(int requestCode) {
        // Returns true when fine location is missing and the request flow was started in mode 4,
        // and false when it is already granted.
        boolean locationPermission = hasFineLocationPermission();
        if (!locationPermission) {
            requestLocationPermission(4, false, requestCode);
            return true;
        }
        return false;
    }

    /**
     * Throws IllegalArgumentException unless every permission is non-null and declared in the
     * app's manifest. It then runs the same state-driven flow as requestLocationPermission with
     * mode 0. Returns true when a dialog or system request was started, and false when nothing
     * needed asking.
     */
    public boolean requestPermissionsInternal(int requestCode, String[] permissions, final boolean isFunction, final boolean finish) {
        boolean requestPermissions = false;
        boolean isValid = true;
        // The do-while(false) block lets each failed check break straight to the validity test.
        do {
            if (permissions == null || permissions.length == 0) {
                isValid = false;
                break;
            }
            String packageName = getPackageName();
            PackageManager pm = getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                isValid = false;
                break;
            }
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i] == null) {
                    isValid = false;
                    break;
                }
                int pos = 0;
                // Linear search through the package's requested permissions. For example, a
                // permission missing from the manifest leaves pos equal to the array length, which
                // marks the input invalid.
                while (pos < pi.requestedPermissions.length
                        && !permissions[i].equals(pi.requestedPermissions[pos])) {
                    pos++;
                }
                if (pos == pi.requestedPermissions.length) {
                    isValid = false;
                    break;
                }
            }
        } while (false);

        if (!isValid) {
            throw new IllegalArgumentException();
        }

        String[] currentPermissions = filterPermissions(permissions);
        int permissionState = checkPermissionState(currentPermissions);
        switch (permissionState) {
            case 3: {
                requestPermissions = true;
                showPermissionExplanation(
                        requestCode,
                        currentPermissions,
                        isFunction,
                        false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showPermissionError(isFunction, finish);
                            }
                        },
                        0);
                break;
            }

            case 4: {
                requestPermissions = true;
                needsReadStorageGrant = false;
                String[] permissionList = new String[extraPermissions.size()];
                extraPermissions.toArray(permissionList);
                requestPermissions(permissionList, requestCode);

                break;
            }

            case 5: {
                requestPermissions = true;
                showPermissionExplanation(
                        requestCode,
                        currentPermissions,
                        isFunction,
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showPermissionError(isFunction, finish);
                            }
                        },
                        0);
                break;
            }

            default:
                break;
        }

        return requestPermissions;
    }

    public boolean requestPermissionsWithRationale(int requestCode, String[] permissions, boolean isFunction) {
        // Always passes finish as true, so confirming the error dialog closes the activity.
        return requestPermissionsInternal(requestCode, permissions, isFunction, true);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the arrays are empty or their lengths differ, the subclass hook receives them as
        // denied.
        String[] deniedPermissions = permissions != null ? permissions : new String[0];
        if (permissions != null && grantResults != null && permissions.length > 0 && permissions.length == grantResults.length) {
            // A permission is treated as permanently denied only when it was not granted and the
            // system shows no rationale. Above API 30, fine location is exempt when coarse had
            // been denied before the request (state 0) and is now granted while fine is denied,
            // which is what granting only approximate location produces.
            for (int i = 0; i < permissions.length; i++) {
                if (
                  (Build.VERSION.SDK_INT > 30 && permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    && locationPermissionState == 0
                    && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                    || (grantResults[i] == PackageManager.PERMISSION_GRANTED || shouldShowRequestPermissionRationale(permissions[i]))) {
                    continue;
                }
                SharedPreferences preference_permission = getSharedPreferences("permission", Context.MODE_PRIVATE);
                preference_permission.edit()
                        .putBoolean("should_guide_to_system_screen", true)
                        .apply();
                // One permanent denial is enough to set the guide flag, so the loop stops there.
                break;
            }

            ArrayList<String> denied_permission_list = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied_permission_list.add(permissions[i]);
                }
            }
            // null tells the hook that nothing was denied.
            if (denied_permission_list.size() == 0) {
                deniedPermissions = null;
            } else {
                deniedPermissions = new String[denied_permission_list.size()];
                denied_permission_list.toArray(deniedPermissions);
            }

        }
        onPermissionResult(requestCode, deniedPermissions);

    }

    /**
     * The reference is kept when the dialog is not showing.
     */
    public final void dismissCurrentDialog() {
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
                currentDialog = null;
            }
        }

    }

    /**
     * Builds the explanation dialog into currentDialog after closing the previous one. isRetry
     * builds the settings variant; otherwise the positive button records the permissions as
     * confirmed and requests them. A list of the matching permission items, with their reasons, is
     * put in a custom view.
     */
    public final void showPermissionExplanation(
            final int requestCode,
            @NonNull final String[] permissions,
            final boolean isFunction,
            boolean isRetry,
            DialogInterface.OnClickListener listener,
            final int mode) {
        dismissCurrentDialog();
        String message = null;
        AlertDialogBuilder builder;
        if (isRetry) {
            Intent settingsIntent = new Intent();
            settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // When no activity resolves the app details settings intent, the dialog offers only OK
            // with listener.
            settingsIntent.setData(Uri.parse("package:jp.co.fenrovex.bsd.ad.pixmaprint"));
            PackageManager pm = getPackageManager();
            if (pm == null) {
                throw new RuntimeException();
            }
            @SuppressWarnings("deprecation") List<ResolveInfo> resolveInfos = pm.queryIntentActivities(settingsIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos.size() <= 0) {
                settingsIntent = null;
            }
            if (settingsIntent == null) {
                if (isFunction) {
                    message = getString(R.string.n3000_54_guide_permission_func);
                } else {
                    message = getString(R.string.n3000_40_guide_permission);
                }
                builder = new AlertDialogBuilder(this);
                builder.setTitle(null);
                // The builder's message stays null because the text goes into the custom view's
                // main_message.
                builder.setMessage(null);
                builder.setPositiveButton(R.string.n7_18_ok, listener);

            } else {
                if (isFunction) {
                    message = getString(R.string.n3000_55_guide_permission_openable_func);
                } else {
                    message = getString(R.string.n3000_41_guide_permission_openable);
                }

                final Intent finalSettingsIntent = settingsIntent;
                builder = new AlertDialogBuilder(this);
                builder.setTitle(null);
                builder.setMessage(null);
                builder.setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a non-zero mode the result comes back through onActivityResult,
                        // where awaitingPermissionSettings triggers the fine location check.
                        if (mode != 0) {
                            awaitingPermissionSettings = true;
                            startActivityForResult(finalSettingsIntent, requestCode);
                        } else {
                            startActivity(finalSettingsIntent);
                        }
                    }
                });
                builder.setNegativeButton(R.string.n69_29_no, listener);
            }
        } else {
            if (!isFunction) {
                if (Build.VERSION.SDK_INT >= 29) {
                    message = getString(R.string.n190_5_permission_button_tap_while_using);
                } else {
                    message = getString(R.string.n3000_39_demand_permission);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 29) {
                    message = getString(R.string.n190_6_permission_button_tap_while_using_func);
                } else {
                    message = getString(R.string.n3000_53_demand_permission_func);
                }
            }
            // The positive label is Next for non-zero modes and OK for mode 0, and only mode 0
            // gets a Cancel button that runs listener.
            int buttonText = R.string.n7_18_ok;
            if (mode != 0) {
                buttonText = R.string.n3_14_next;
            }
            builder = new AlertDialogBuilder(this);
            builder.setTitle(null);
            builder.setMessage(null);
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences preference_permission = getSharedPreferences(
                            "permission",
                            MODE_PRIVATE);
                    // The stored set is copied before it is changed, because the set returned by
                    // getStringSet must not be modified.
                    Set<String> confirm_permission_list = new HashSet<String>(preference_permission.getStringSet(
                            "confirmed_permission",
                            new HashSet<String>()));
                    for (String permission : permissions) {
                        if (!confirm_permission_list.contains(permission)) {
                            confirm_permission_list.add(permission);
                        }
                    }
                    preference_permission.edit()
                            .putStringSet("confirmed_permission", confirm_permission_list)
                            .apply();

                    // Pending extras are requested together with the explained permissions, and
                    // the flag is cleared so they are not requested again.
                    if (needsReadStorageGrant) {
                        needsReadStorageGrant = false;
                        List<String> mergedList = new ArrayList<String>(Arrays.asList(permissions));
                        mergedList.addAll(extraPermissions);
                        String[] mergedPermissions = new String[mergedList.size()];
                        mergedList.toArray(mergedPermissions);
                        requestPermissions(mergedPermissions, requestCode);
                    } else {
                        requestPermissions(permissions, requestCode);
                    }

                }
            });
            if (mode == 0) {
                builder.setNegativeButton(R.string.n6_3_cancel, listener);
            }
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_permission_explanation, null);
        TextView mainMessage = (TextView) view.findViewById(R.id.main_message);
        mainMessage.setText(message);
        LinearLayout explanationArea = (LinearLayout) view.findViewById(R.id.explain_area);
        // Rows follow the order of AppSettings.permissionItems, not the order of permissions, with
        // one row per match.
        for (int ii = 0; ii < AppSettings.permissionItems.size(); ii++) {
            for (int i = 0; i < permissions.length; i++) {
                List<AppSettings.PermissionItem> items = AppSettings.permissionItems;
                if (items.get(ii).permission.equals(permissions[i])) {
                    View itemView = inflater.inflate(R.layout.permission_item, null);
                    // From API 31, fine location gets its own title, and in modes other than 1 to
                    // 4 its own reason text.
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) &&
                            android.os.Build.VERSION.SDK_INT >= 31) {
                        TextView title = (TextView) itemView.findViewById(R.id.strtitle);
                        title.setText(R.string.n281_fine_location);
                    } else {
                        TextView title = (TextView) itemView.findViewById(R.id.strtitle);
                        title.setText(items.get(ii).titleResId);
                    }
                    final TextView message2 = (TextView) itemView.findViewById(R.id.message);

                    // Modes 1 to 4 give every row the same location-purpose message, whatever its
                    // permission.
                    switch (mode) {
                        case 1:
                            message2.setText(R.string.n190_2_permission_location_printer_search);
                            break;
                        case 2:
                            message2.setText(R.string.n190_3_permission_location_setup);
                            break;
                        case 3:
                            message2.setText(R.string.n190_4_permission_location_network_diagnosis);
                            break;
                        case 4:
                            message2.setText(R.string.n190_4_permission_location_printer_communication);
                            break;
                        default:
                            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) &&
                                    android.os.Build.VERSION.SDK_INT >= 31) {
                                message2.setText(R.string.n281_fine_location_reason);
                            } else {
                                message2.setText(items.get(ii).messageResId);
                            }
                            break;
                    }
                    message2.setVisibility(View.VISIBLE);

                    LinearLayout titleView = (LinearLayout) itemView.findViewById(R.id.title);
                    // Tapping the title toggles the reason text, which starts visible.
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (message2.getVisibility() == View.GONE) {
                                message2.setVisibility(View.VISIBLE);
                            } else {
                                message2.setVisibility(View.GONE);
                            }
                        }
                    });
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    explanationArea.addView(itemView, new LinearLayout.LayoutParams(-1,
                            -2));
                }
            }
        }
        final String eventName = "PermissionExplainDlg";
        Analytics.sendScreen(eventName);
        EventLogger.log(eventName);
        builder.setView(view);
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Returns the permissions that still need an explanation, or null when none do. As side
     * effects it refreshes needsReadStorageGrant, extraPermissions, locationPermissionState and
     * the hasDeniedNormalPermissions preference. Granted permissions are dropped, and read and
     * write storage collapse into whichever appears first. For example, WRITE then READ, neither
     * granted, returns only WRITE when it is listed in AppSettings.permissionItems.
     */
    public final String[] filterPermissions(@NonNull String[] permissions) {
        List<String> permissionList = new ArrayList<>();
        boolean is_hasReadStoragePermission = false;
        needsReadStorageGrant = false;
        extraPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When write storage is granted but read is not, read is queued as an extra
                // request.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    needsReadStorageGrant = true;
                    extraPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (is_hasReadStoragePermission) {
                    continue;
                }
                is_hasReadStoragePermission = true;
            }
            if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // Above API 30, fine location is always returned and the coarse state is recorded. At
            // API 30 or lower, a granted coarse permission turns fine into an extra request with
            // no explanation.
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (Build.VERSION.SDK_INT > 30) {
                    permissionList.add(permissions[i]);
                    if (Build.VERSION.SDK_INT <= 30) {
                        continue;
                    }
                    int coarsePermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (coarsePermission == PackageManager.PERMISSION_DENIED) {
                        locationPermissionState = 0;
                    } else {
                        locationPermissionState = 1;
                    }
                    continue;
                } else {
                    int permission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        needsReadStorageGrant = true;
                        extraPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        continue;
                    }
                }
            }
            boolean inConfirmationList = false;
            // A listed permission must have non-negative title and message resources, or a
            // RuntimeException is thrown.
            for (int ii = 0; ii < AppSettings.permissionItems.size(); ii++) {
                if (AppSettings.permissionItems.get(ii).permission.equals(permissions[i])) {
                    if (AppSettings.permissionItems.get(ii).messageResId < 0 ||
                            AppSettings.permissionItems.get(ii).titleResId < 0) {
                        throw new RuntimeException("");
                    }
                    inConfirmationList = true;
                    break;
                }
            }
            // Unlisted permissions are never returned. Instead the hasDeniedNormalPermissions
            // preference is set to 1 unless it already holds 2.
            if (inConfirmationList) {
                permissionList.add(permissions[i]);
            } else {
                // set permission denied flag
                SharedPreferences preferencePermission = getSharedPreferences(
                        "permission", Context.MODE_PRIVATE);
                int b = preferencePermission.getInt("permission.hasDeniedNormalPermissions", 0);
                if (b != 2) {
                    preferencePermission.edit()
                            .putInt("permission.hasDeniedNormalPermissions", 1)
                            .apply();
                }
            }
        }

        if (permissionList.size() == 0) {
            // checkPermissionState treats this null as nothing to explain.
            return null;
        }
        String[] str_vector = new String[permissionList.size()];
        permissionList.toArray(str_vector);

        return str_vector;
    }

    public static void openRestoreNetwork(ToolbarActivity activity, ApparatusInfo apparatus) {
        // diagnosisDataの登録
        DiagnosisRecorder diagnosis = DiagnosisRecorder.getInstance();
        // Counts a communication failure for this apparatus type and commits it before the restore
        // screen opens.
        diagnosis.addCount("NWDiagnosisTimesCommunicationFail", DiagnosisRecorder.getApparatusType(apparatus), 1);
        diagnosis.commit();

        // 画面遷移
        final String eventName = "NWRestoreStart";
        Analytics.sendScreen(eventName);
        EventLogger.log(eventName);

        Intent intent = new Intent(activity, RestoreNetworkStatePhoneActivity.class);
        activity.startActivity(intent);
        // Disables the transition animation for the restore screen.
        activity.overridePendingTransition(0, 0);
    }

    public Intent copyIntentParams(@NonNull Intent intent) {
        // Copies only action, categories, type and extras, so callers must set the component. The
        // four params parcelables are replaced by new objects from their copy constructors, so the
        // copy holds different instances from the source intent.
        Intent copy = new Intent();
        copy.setAction(intent.getAction());
        Set<String> categories = intent.getCategories();
        if (categories != null) {
            for (String category : categories) {
                copy.addCategory(category);
            }
        }
        copy.setType(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bundle copyExtras = new Bundle(extras);
            Parcelable printParams = intent.getParcelableExtra("params.PRINT");
            if (printParams instanceof PrintIntentParams) {
                copyExtras.putParcelable("params.PRINT",
                        new PrintIntentParams((PrintIntentParams)printParams));
            }
            Parcelable scanParams = intent.getParcelableExtra("params.SCAN");
            if (scanParams instanceof ScanIntentParams) {
                copyExtras.putParcelable("params.SCAN",
                        new ScanIntentParams((ScanIntentParams)scanParams));
            }
            Parcelable viewerParams = intent.getParcelableExtra("params.VIEWER");
            if (viewerParams instanceof ViewerIntentParams) {
                copyExtras.putParcelable("params.VIEWER",
                        new ViewerIntentParams((ViewerIntentParams)viewerParams));
            }
            Parcelable miscParams = intent.getParcelableExtra("params.MISC");
            if (miscParams instanceof MiscIntentParams) {
                copyExtras.putParcelable("params.MISC",
                        new MiscIntentParams((MiscIntentParams)miscParams));
            }
            copy.putExtras(copyExtras);
        }

        return copy;
    }

    /**
     * Checks whether the selected apparatus or the connected Wi-Fi printer
     * has changed since this activity was created.
     *
     * @return If the apparatus information is changed, true. otherwise false
     */
    public boolean isConnectionChanged() {
        ApparatusInfo apparatus = apparatusRepo.getCurrent();
        // A change is reported when exactly one of the old and current values is null, or when
        // they are not equal. For example, an activity created with no selection that now has one
        // returns true.
        if ((lastApparatus != null && apparatus == null) ||
            (lastApparatus == null && apparatus != null) ||
            (lastApparatus != null && !lastApparatus.equals(apparatus))) {
            return true;
        }
        // The Wi-Fi printer is checked the same way, again treating a printer without a MAC
        // address as none.
        apparatus = deviceScanner.getWifiPrinter(true);
        if (apparatus.getMacAddress() == null) {
            apparatus = null;
        }
        if ((wifiApparatus != null && apparatus == null) ||
                (wifiApparatus == null && apparatus != null) ||
                (wifiApparatus != null && !wifiApparatus.equals(apparatus))) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        String currentAddress = null;
        try {
            // A missing NFC adapter throws into the catch and is ignored, leaving nfcReceiver
            // unchanged.
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter == null) {
                throw new Exception("NFC is not supported");
            }
            if (nfcAdapter.isEnabled()) {
                String action = AppSettings.getActionPrefix() +
                        ".ACTION_NFC_DISCOVERED";
                nfcReceiver = null;
                Intent intent = new Intent(action);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (pendingIntent != null) {
                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
                    if (adapter != null) {
                        adapter.enableForegroundDispatch(this, pendingIntent, null, null);
                        // The receiver does nothing with what it receives; it is kept so onPause
                        // can unregister it.
                        nfcReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                            }
                        };
                        IntentFilter intentFilter = new IntentFilter(action);
                        registerReceiver(nfcReceiver, intentFilter);
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }

        // startedActivity is cleared only when returning from the background.
        if (!isForeground && startedActivity) {
            startedActivity = false;
        }
        isForeground = true;

        // Wi-Fi Direct
        P2pReceiverManager p2pReceivers = P2pReceiverManager.INSTANCE;
        synchronized (p2pReceivers) {
            // An ownerHash of 0 means no activity holds the shared Wi-Fi Direct receivers. This
            // one claims them with its hashCode, registers the four P2P broadcasts, and sets up a
            // channel on the main looper before requesting a state update.
            if (p2pReceivers.ownerHash == 0) {
                p2pReceivers.ownerHash = hashCode();
                p2pReceivers.state.reset();
                p2pReceivers.receiver = new P2pReceiverManager.P2pReceiver();

                // インテントの登録(WiFiDirect)
                IntentFilter intentFillter;
                intentFillter = new IntentFilter();
                intentFillter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
                intentFillter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
                intentFillter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                intentFillter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
                registerReceiver(p2pReceivers.receiver, intentFillter);

                Context context = getApplicationContext();
                p2pReceivers.p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
                if (p2pReceivers.p2pManager != null) {
                    p2pReceivers.channel = p2pReceivers.p2pManager.initialize(
                            context, context.getMainLooper(), null);
                    p2pReceivers.requestUpdate();
                }
            }
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            currentAddress = wifiInfo.getBSSID();
        }

        // Search and setup screens always run the group check. Other screens skip it only when the
        // selected printer's MAC equals the current BSSID.
        if (getClass().getName().equals(SearchPrinterActivity.class.getName())
                || getClass().getName().equals(SetupActivity.class.getName())) {
            waitForWifiGroup(wifiInfo);
        } else {
            ApparatusRepository apparatusInfoRepository = new ApparatusRepository(this);
            ApparatusInfo apparatus = apparatusInfoRepository.getCurrent();

            if (apparatus == null || !(apparatus instanceof CanonPrinter)
                    || currentAddress == null) {
                waitForWifiGroup(wifiInfo);
            } else {
                CanonPrinter printer = (CanonPrinter) apparatus;
                if (!printer.isEqualMacAddress(currentAddress)) {
                    waitForWifiGroup(wifiInfo);
                } else {
                    // For a Wi-Fi Direct printer on the connected BSSID, the saved Wi-Fi
                    // configuration is removed unless a connecting dialog is up. A network id of
                    // -1 means there is no saved configuration to remove.
                    if (printer.getConnectionType() == 2) {
                        // Wi-Fi Direct
                        if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                            if (!connectingDialogOpen) {
                                int netID = wifiInfo.getNetworkId();
                                if(netID >= 0) {
                                    wifiManager.removeNetwork(netID);
                                    wifiManager.saveConfiguration();
                                }
                            }
                        }
                    } else {
                        waitForWifiGroup(wifiInfo);
                    }
                }
            }
        }

        // Locked activities close themselves when the selection or the Wi-Fi printer changed since
        // onCreate.
        if (!hasFinished && lockedMode) {
            // 接続情報が更新されたらFinish
            if (isConnectionChanged()) {
                finishRequested = true;
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match the ones read back in onCreate.
        outState.putBoolean("parms.STARTACTIVITY", startedActivity);
        outState.putBoolean("parms.isForeground", isForeground);
    }

    public static class WebBrowserNotFoundDialogFragment extends MyDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(R.string.n22_21_msg_cant_open_web_browser);
            builder.setPositiveButton(R.string.n7_18_ok, null);
            return builder.create();
        }

    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Builds the managed dialogs for the three ids; unknown ids return null.
        switch (id) {
            case DIALOG_OPEN_WIFI_SETTINGS: {
                dialog = new AlertDialogBuilder(this)
                        .setMessage(R.string.n22_20_msg_cant_open_system_settings)
                        .setPositiveButton(R.string.n7_18_ok, null).create();
                break;
            }
            case DIALOG_WIFI_DIRECT_CONNECTING: {
                dialog = DialogFactory.createProgressDialog(this,
                        getString(R.string.n106_7_connecting_via_wifi_direct), true);
                // Cancelling interrupts the resolve thread and clears resolveThread under
                // threadLock, so startWifiDirectResolve accepts a new request at once. The
                // interrupted thread still posts its own result later.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        synchronized (threadLock) {
                            if (resolveThread != null) {
                                resolveThread.interrupt();
                                resolveThread = null;
                            }
                        }
                    }
                });
                break;
            }
            case DIALOG_OPEN_WEB_BROWSER: {
                dialog = new AlertDialogBuilder(this)
                        .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                        .setPositiveButton(R.string.n7_18_ok, null).create();
                break;
            }
            default:
                break;
        }

        if (dialog != null) {
            // Every dialog built here clears connectingDialogOpen on dismiss.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                // 試行中にダイアログが消された場合に対応
                @Override
                public void onDismiss(DialogInterface dialog) {
                    connectingDialogOpen = false;
                }
            });
        }

        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // onPrepareDialog runs each time the dialog is shown, so the flag is set again even when a
        // cached dialog is reused.
        if (id == DIALOG_WIFI_DIRECT_CONNECTING) {
            connectingDialogOpen = true;
        }
    }

    @Override
    public void onStop() {
        // Paired with the registration in onStart, so the receiver is registered only while the
        // activity is started.
        unregisterReceiver(userPresentReceiver);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    public static class UserPresentReceiver extends BroadcastReceiver {

        public UserPresentReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                return;
            }
            synchronized (this) {
            }
        }
    }

    public UserPresentReceiver userPresentReceiver = new UserPresentReceiver();

    public void launchWifiSettings(int retryCount) {

        final String eventName = "LaunchOSSetting";
        Analytics.sendScreen(eventName);
        EventLogger.log(eventName);
        // Logs every call but opens Wi-Fi settings only when retryCount is 1. If no settings
        // activity exists, or opening it is refused, the managed DIALOG_OPEN_WIFI_SETTINGS dialog
        // is shown instead.
        if (retryCount == 1) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                showDialog(DIALOG_OPEN_WIFI_SETTINGS);
            }
        }
    }

}
