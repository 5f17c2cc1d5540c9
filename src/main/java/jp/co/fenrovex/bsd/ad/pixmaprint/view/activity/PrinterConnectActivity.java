package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

import app.di2.SettingsComponent;
import app.printer.ui.OptionFlags;
import app.print.intent.PrintIntentHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;
import printer.Printer;
import printer.registration.PrinterRegistrar;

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
    }

    /** Goes on with a flow once its check has passed. */
    public interface ActionCallback {
        void dispatch();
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
     * Starts intent; when no app handles it, the error dialog says so. eventName names the launch
     * for the logs.
     */
    public void openIntent(@Nullable Intent intent, @Nullable String eventName) {
        if (intent == null) {
            return;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new ErrorDialogFragment().show(getSupportFragmentManager(), "dialog");
        }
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
            openIntent(intent, eventName);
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
     * Opens the system Wi-Fi settings.
     */
    public void openWifiSettings() {
        openIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), "LaunchOSSetting");
    }

    @Override
    protected void onDestroy() {
        if (pausedDialog != null && pausedDialog.isShowing()) {
            pausedDialog.dismiss();
        }
        super.onDestroy();
    }
}
