package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

import app.analytics.AnalyticsLogger;
import app.di2.SettingsComponent;
import app.dialog.AlertDialogBuilder;
import app.printer.ui.OptionFlags;
import app.net.NetworkUtils;
import app.print.intent.PrintIntentHelper;
import app.webarchive.PrinterConnectWorker;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;
import printer.Printer;
import printer.registration.PrinterRegistrar;
import printerui.NetworkDiagnosisLauncher;
import app.printer.notify.PrinterSettings;

/**
 * Base of the screens that work with the selected printer: opening other apps and the browser,
 * the location permission that a printer connection needs, and the callbacks of a connection.
 */
public class PrinterConnectActivity extends BaseActivity {

    /** Request code of the location permission asked before a connection. */
    public static final int REQUEST_LOCATION_PERMISSION = 5500;

    /** Receives the printer a connection check ended with, or null when none could be reached. */
    public interface ConnectionCallback {
        void onResult(@Nullable Printer printer);

        /** Told that printer needs the location permission, which is missing, before it is resolved. */
        default void onPermissionRequired(@NonNull Printer printer) {
        }
    }

    /** Goes on with a flow once its check has passed. */
    public interface ActionCallback {
        void dispatch();
    }

    /** Receives the outcome of a connection attempt; 0 means the printer was reached. */
    public interface ConnectResultCallback {
        void onConnectResult(int result);
    }

    /** The dialog a connection check keeps and shows again while this screen lives. */
    @Nullable
    public AlertDialog pausedDialog;

    /** Set while the printer connection dialog is shown. */
    public boolean connectingDialogShown;

    /** Registers, selects and saves the printers this screen works with. */
    public PrinterRegistrar printerRepository;

    /** Reads and saves the selected printer, and the one an auto setting uses. */
    public IjPrinterManager printerManager;

    /** Set when the flow of this screen was started by another app sharing or opening a file. */
    public boolean isExternalLaunch;

    /** Set when the image to print comes from a capture. */
    public boolean isCapture;

    /** Closes the dialog a connection showed; told the printer it ended with, or null. */
    public interface DismissCallback {
        void dismiss(@Nullable Printer printer);
    }

    /** Closes the connecting dialog when a connection ends without the screen waiting on it. */
    public final DismissCallback dismissCallback = printer -> dismissConnectingDialog();

    /** Slot whose print settings a settings screen edits (image: 0, document: 1). */
    public int targetSlot;

    /** Set when the print of this screen is borderless. */
    public boolean borderless;

    /** Set when leaving this screen with images selected asks before dropping them. */
    public boolean confirmDiscard;

    /** Reaches the printer for connectPrinter, one attempt at a time. */
    private final PrinterConnectWorker connectWorker = new PrinterConnectWorker();

    /** Set once connectPrinter reached the printer; cleared when a later attempt fails. */
    private boolean connected;

    @Nullable
    private ProgressDialog connectingDialog;

    /** Id of the printer selected when this screen was created. */
    @Nullable
    private String createdPrinterId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        printerRepository = SettingsComponent.create(this).buildUseCase();
        printerManager = new IjPrinterManager(this);
        // Each screen of a flow is started with a copy of the first intent, which keeps its action.
        String action = getIntent().getAction();
        isExternalLaunch = Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)
                || Intent.ACTION_VIEW.equals(action);
        createdPrinterId = selectedPrinterId();
    }

    @Nullable
    private String selectedPrinterId() {
        return getSharedPreferences("printer_manager", Context.MODE_PRIVATE)
                .getString("printer_manager_selected_id", null);
    }

    /**
     * True when another printer has been selected since this screen was created.
     */
    public boolean isPrinterChanged() {
        return !TextUtils.equals(createdPrinterId, selectedPrinterId());
    }

    /**
     * The print scaling choice of document printing, its names indexed by the printer's same-size
     * setting: 0 fits the page to the paper, 1 prints it at the size the job names.
     */
    @NonNull
    public static IjCsPrinterExtension.PrintSettingChoice loadPrinterInfo(@NonNull Context context) {
        IjCsPrinterExtension.PrintSettingChoice choice = new IjCsPrinterExtension.PrintSettingChoice(null, 13);
        choice.displayNames = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.print_scaling_labels)));
        return choice;
    }

    /**
     * True when the print extra carries the paper size of the original pages (timeoutMs), which
     * same-size scaling keeps; 65535 means the pages have none in common.
     */
    public boolean isPaperSizeSupported(@NonNull Intent intent) {
        return PrintIntentHelper.INSTANCE.getPrintParams(intent).timeoutMs != 65535;
    }

    /** Tells that no browser could be opened. */
    public static class ErrorDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .create();
        }
    }

    /**
     * Back to the home tabs, closing the screens above them.
     */
    public void returnToTabs() {
        restartToTabs();
    }

    /**
     * Starts intent; when no app handles it, ActivityNotFoundException reaches the caller.
     * eventName names the launch for the logs.
     */
    public void openIntent(@Nullable Intent intent, @Nullable String eventName) {
        if (intent == null) {
            return;
        }
        startActivity(intent);
    }

    /**
     * Starts intent with options: showHidden starts it in a new task, and autoScan shows the error
     * dialog when no app handles it; without autoScan, ActivityNotFoundException reaches the caller.
     */
    public void openIntentWithOptions(@NonNull Intent intent, @NonNull OptionFlags options, @Nullable String eventName) {
        if (options.showHidden) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (options.autoScan) {
            try {
                openIntent(intent, eventName);
            } catch (ActivityNotFoundException e) {
                new ErrorDialogFragment().show(getSupportFragmentManager(), "dialog");
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * True when the location permission was missing and has been asked for: the answer then
     * arrives in onPermissionsGranted with REQUEST_LOCATION_PERMISSION. False when it was granted.
     */
    public boolean ensureLocationPermission() {
        if (hasLocationPermission()) {
            return false;
        }
        requestLocationPermission(4, REQUEST_LOCATION_PERMISSION, false);
        return true;
    }

    /**
     * Tells that printer could not be reached. Callable from any thread.
     */
    public void showConnectionError(@Nullable Printer printer) {
        runOnUiThread(() -> new AlertDialogBuilder(this).setMessage(R.string.msg_error_of_connection_check)
                .setPositiveButton(R.string.str_ok_button, null).show());
    }

    /**
     * Opens the system Wi-Fi settings.
     */
    public void openWifiSettings() {
        openIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), "LaunchOSSetting");
    }

    /** True when the last connectPrinter reached the printer. */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Reaches printer and reads its configuration on the worker's thread: callback gets the
     * printer when it answered and null when it did not. A call made while another is running is
     * dropped.
     */
    public void connectPrinter(@NonNull PrinterDevice printer, @NonNull ConnectionCallback callback) {
        connectWorker.connectPrinter(printer, "connect_printer", new PrinterConnectWorker.ConnectListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                connected = true;
                callback.onResult(printer);
            }

            @Override
            public void onFailure() {
                connected = false;
                callback.onResult(null);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Connects to printer and then runs callback on the UI thread; a failed check shows the error,
     * and requireInfraCheck offers the infrastructure-setup guide first (ConnectionCheckCallback).
     */
    public void checkConnectionAndRun(@NonNull PrinterDevice printer, @NonNull ActionCallback callback, int resultCode,
                                      boolean requireInfraCheck, boolean isHandoverMode) {
        connectPrinter(printer, new ConnectionCheckCallback(this, printer, requireInfraCheck, isHandoverMode,
                new Handler(getMainLooper()), callback, resultCode, this));
    }

    /**
     * Connects to printer behind a connecting dialog; callback gets 0 when the printer answered
     * and 1 when not, after the error is shown when showError is set.
     */
    public void startConnectDialog(@NonNull PrinterDevice printer, @NonNull ConnectResultCallback callback, boolean showError) {
        dismissConnectingDialog();
        connectingDialog = new ProgressDialog(this);
        connectingDialog.setMessage(getString(R.string.gl_ConnectionStateConnecting));
        connectingDialog.setCancelable(false);
        connectingDialog.show();
        connectingDialogShown = true;
        connectPrinter(printer, result -> runOnUiThread(() -> {
            dismissConnectingDialog();
            if (result == null && showError) {
                showConnectionError(printer);
            }
            callback.onConnectResult(result != null ? 0 : 1);
        }));
    }

    private void dismissConnectingDialog() {
        runOnUiThread(() -> {
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            connectingDialog = null;
            connectingDialogShown = false;
        });
    }

    /** A dialog that tells title and message about printer, with an OK button. */
    @NonNull
    public Dialog createConnectionErrorDialog(@Nullable Printer printer, @Nullable String title, @Nullable String message) {
        return new AlertDialogBuilder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.str_ok_button, null).create();
    }

    /**
     * A dialog that tells that printer could not be reached (message, or the connection-check
     * error when null), whose retry button connects again.
     */
    @NonNull
    public AlertDialog createRetryDialog(@Nullable String message, @NonNull PrinterDevice printer) {
        return new AlertDialogBuilder(this)
                .setMessage(message != null ? message : getString(R.string.msg_error_of_connection_check))
                .setPositiveButton(R.string.common_retry, (dialog, which) -> connectPrinter(printer, result -> {
                    if (result == null) {
                        showConnectionError(printer);
                    }
                }))
                .setNegativeButton(R.string.str_cancel, null).create();
    }

    /**
     * Starts the wireless setup for requestCode: aimed at the printer whose own access point the
     * phone is joined to, or the general setup when it is on no printer's.
     */
    public void startSetupWithTarget(int requestCode, boolean searchAfterSetup) {
        String ssid = NetworkUtils.getWifiSsid(MyApplication.getAppContext());
        if (ssid == null || !SetupUtil.isPrinterSsid(ssid)) {
            startSetupActivity(requestCode, searchAfterSetup, true);
            return;
        }
        Intent intent = PrintIntentHelper.copyIntent(getIntent());
        intent.setClass(this, SetupActivity.class);
        intent.putExtra("SetupActivity.PARAMETER_PAGE", 5);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TYPE", 0);
        intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", new ApKey(ssid));
        intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", searchAfterSetup);
        startActivityForResult(intent, requestCode);
    }

    /** Starts the general wireless setup for requestCode. */
    public void startSetupActivity(int requestCode, boolean searchAfterSetup, boolean isAutoSetup) {
        Intent intent = PrintIntentHelper.copyIntent(getIntent());
        intent.setClass(this, SetupActivity.class);
        intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", isAutoSetup);
        intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", searchAfterSetup);
        startActivityForResult(intent, requestCode);
    }

    /** Counts one opened file of fileType (MimeTypes) in the usage log under its format name. */
    public static void logFileFormat(int fileType) {
        String[] names = {"JPEG", "PDF", "Word", "Excel", "PowerPoint", "PNG", "BMP", "GIF", "HEIF"};
        PrinterSettings log = PrinterSettings.getInstance();
        log.addHistory(1, "FileFormat", fileType >= 0 && fileType < names.length ? names[fileType] : "Other");
        log.initStorage();
    }

    /** Opens the network diagnosis for printer from activity. */
    public static void openNetworkDiagnosis(@NonNull PrinterConnectActivity activity, @Nullable PrinterDevice printer) {
        AnalyticsLogger.logEventWithPrinter("printer_info_tap", printer);
        new NetworkDiagnosisLauncher(activity.printerRepository).launch(activity, 9, true);
    }

    /** Checks that printer answers behind the connecting dialog: callback gets 0 when it did, -1 when not. */
    public void verifyPrinter(@NonNull PrinterDevice printer, @NonNull PrinterCheckCallback callback, boolean showError) {
        startConnectDialog(printer, result -> callback.onChecked(result == 0 ? 0 : -1), showError);
    }

    @Override
    protected void onDestroy() {
        if (pausedDialog != null && pausedDialog.isShowing()) {
            pausedDialog.dismiss();
        }
        super.onDestroy();
    }
}
