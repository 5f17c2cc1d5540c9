package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.analytics.AnalyticsLogger;
import app.di2.SettingsComponent;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.BluetoothUtil;
import printer.registration.PrinterRegistrar;

/**
 * Base of the current screens: permission requests with a guide to the settings screen, and the
 * way back to the home tabs.
 */
public class BaseActivity extends AppCompatActivity {

    /** Name of the screen a print flow was started from, sent with the print events. */
    public static String lastMessage = "";

    /** The value of SelectionStore.mode while the copy settings screen is open. */
    public static final int COPY = 1;

    @Nullable
    private AlertDialog currentDialog;

    /**
     * Hook for subclasses. deniedPermissions is null when everything requested was granted.
     */
    public void onPermissionsGranted(int requestCode, @Nullable String[] deniedPermissions) {
    }

    /**
     * Restarts the home tabs, closing every screen above them.
     */
    public void restartToTabs() {
        // Named by string so that this base does not depend on its own subclass.
        Intent intent = new Intent().setClassName(this, "jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public boolean hasLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * mode 1 shows no error dialog when the user is sent to the settings screen and declines.
     */
    public void requestLocationPermission(int mode, int requestCode, boolean finish) {
        if (!hasLocationPermission()) {
            requestPermissionsWithGuide(requestCode,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, mode != 1, finish);
        }
    }

    /**
     * Returns true when a system request or the settings guide was started, false when nothing
     * was missing.
     */
    public boolean requestPermissionsWithGuide(int requestCode, @NonNull String[] permissions,
                                               final boolean isFunction, final boolean finish) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        SharedPreferences preference = getSharedPreferences("permission", Context.MODE_PRIVATE);
        if (!preference.getBoolean("should_guide_to_system_screen", false)) {
            requestPermissions(missing.toArray(new String[0]), requestCode);
            return true;
        }
        dismissCurrentDialog();
        currentDialog = new AlertDialog.Builder(this)
                .setMessage(isFunction ? R.string.n3000_52_not_excecute_func : R.string.n3000_23_error_permission)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> showPermissionDeniedDialog(isFunction, finish))
                .create();
        currentDialog.show();
        return true;
    }

    /**
     * isFunction picks the message, and finish decides whether OK closes the activity.
     */
    public void showPermissionDeniedDialog(boolean isFunction, final boolean finish) {
        dismissCurrentDialog();
        currentDialog = new AlertDialog.Builder(this)
                .setMessage(isFunction ? R.string.n3000_52_not_excecute_func : R.string.n3000_23_error_permission)
                .setPositiveButton(R.string.n7_18_ok, (dialog, which) -> {
                    if (finish) {
                        finish();
                    }
                })
                .create();
        currentDialog.show();
    }

    private void dismissCurrentDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String[] deniedPermissions = permissions;
        if (permissions.length > 0 && permissions.length == grantResults.length) {
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    // A denial with no rationale allowed means the system prompt will not appear
                    // again: from then on the user is guided to the settings screen.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        getSharedPreferences("permission", Context.MODE_PRIVATE).edit()
                                .putBoolean("should_guide_to_system_screen", true).apply();
                    }
                }
            }
            deniedPermissions = denied.isEmpty() ? null : denied.toArray(new String[0]);
        }
        onPermissionsGranted(requestCode, deniedPermissions);
    }
    /** Set while this screen is resumed. */
    /** Receives a printer check: 0 when the printer answered, -1 when not, 1 to run the job again. */
    public interface PrinterCheckCallback {
        void onChecked(int result);
    }

    public boolean foreground;

    /** Registers, selects and saves the printers; built in onCreate. */
    public PrinterRegistrar printerRegistrar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        printerRegistrar = SettingsComponent.create(this).buildUseCase();
    }

    /** Set once this screen has stopped, while another screen or app is in front of it. */
    public boolean inBackground;

    @Override
    protected void onStart() {
        super.onStart();
        inBackground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
    }

    @Override
    protected void onPause() {
        foreground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        inBackground = true;
        super.onStop();
    }

    /**
     * The intent of the printer setup screen, with a copy of this screen's extras: setupType picks
     * the kind of setup, isAutoSetup whether the printer is set up without asking for it.
     */
    public Intent createSetupIntent(int setupType, boolean isAutoSetup) {
        Intent intent = new Intent(getIntent()).setClassName(this, "jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity");
        intent.putExtra("SetupActivity.PARAMETER_PAGE", !isAutoSetup && setupType != 0 && setupType != 1 ? 0 : 1);
        intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", isAutoSetup);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TYPE", setupType);
        return intent;
    }

    /** Whether Bluetooth is on; the sdk's check reads the context set here. */
    public boolean isBluetoothEnabled() {
        BluetoothUtil.setContext(getApplicationContext());
        return BluetoothUtil.isBluetoothEnabled();
    }

    /** Asks the system to turn Bluetooth on; the answer comes back under requestCode. */
    public void requestBluetoothEnable(int requestCode) {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    /**
     * Starts another app's screen and logs the launch under eventName. A missing app throws
     * ActivityNotFoundException to the caller.
     */
    public void launchActivity(Intent intent, String eventName) {
        startActivity(intent);
        AnalyticsLogger.logEvent(eventName, null);
    }
}
