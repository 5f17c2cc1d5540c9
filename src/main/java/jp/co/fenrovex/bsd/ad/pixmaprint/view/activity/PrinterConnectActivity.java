package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import printer.Printer;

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

    @Override
    protected void onDestroy() {
        if (pausedDialog != null && pausedDialog.isShowing()) {
            pausedDialog.dismiss();
        }
        super.onDestroy();
    }
}
