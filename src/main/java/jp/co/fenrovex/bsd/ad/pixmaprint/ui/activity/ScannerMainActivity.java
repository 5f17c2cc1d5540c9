/*
 * Runs the scan start screen. In onCreate and again on every resume, it loads the current printer.
 * When another app launched it for an image capture, or with an image or PDF type, it sets the
 * printer's scan format and stores the printer. On API levels above 28, each resume checks the
 * saved output directory by creating and deleting a temporary file, and asks the user to pick one
 * if none is stored. A scan runs as onClickStart, then tryStartScan (with a permission request or
 * connection where needed), then startScanning. onActivityResult passes the scanning activity's
 * result back and sets scanCompleted, so the next resume closes this screen.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import scan.ScanParams;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import listeners.CancelSelectDirectoryObserver;
import listeners.ChangeSettingClickListener;
import listeners.ScanButtonClickListener;
import listeners.ScanSettingItemClickListener;
import listeners.SelectDirectoryObserver;

import dialogs.SelectDirectoryDialogFragment;
import dialogs.SelectDirectoryDialogViewModel;
import dialogs.DirectoryDeletedDialogFragment;

import common.ScanSettingAdapter;
import common.LayoutHelper;
import common.PrinterCapabilities;

import tracking.AnalyticsTracker;
import intents.IntentHelper;
import printers.Printer;
import printers.SettingItem;
import analytics.AnalyticsEvent;
import app.dialog.AlertDialogBuilder;
import actionlog.ActionLogger;
import netprinter.NetworkPrinter;
import devices.PrinterDevice;
import devices.PrinterInfoLoader;
import stats.CopyCounter;
import stats.ScreenTracker;
import stats.UsageStatistics;
import util.IpAddressHelper;
import util.LogConfig;
import prefs.PreferenceStore;
import eventlog.EventLoggerBuilder;

public class ScannerMainActivity extends BaseActivity {
    /**
     * Passed to requestPermissionIfNeeded in tryStartScan and matched in onPermissionResult, which
     * retries the scan on a null array and otherwise hands off to handlePermissionDenied.
     */
    private static final int REQUEST_PERMISSION_ON_START = 5500;

    /**
     * Used only when another app called this screen, so the scanning activity's result can be
     * passed back to that app.
     */
    private static final int REQUEST_ID_SCAN = 2;

    /**
     * Both this code and REQUEST_ID_SCAN_COMPLETED return a directory URI on RESULT_OK, but only a
     * failed save-location request closes the screen.
     */
    private static final int REQUEST_ID_SAVE_LOCATION = 4;

    private static final int REQUEST_ID_SCAN_COMPLETED = 5;

    /**
     * Only a RESULT_OK answer to this request is acted on: it logs an action for the current
     * printer.
     */
    private static final int REQUEST_ID_INFRA = 6;

    /**
     * Dialog ids handled by onCreateDialog through the framework's showDialog mechanism.
     */
    private static final int DIALOG_ID_SELECT_PRINTER = 1;

    private static final int DIALOG_ID_STORAGE_ERROR = 2;

    /**
     * Set once the scanning activity returns RESULT_OK, and checked by onResume, which then
     * finishes this activity.
     */
    public boolean scanCompleted = false;


    /**
     * True only after setupScanFromIntent matched the capture action or an image or PDF type;
     * openScanSettings copies it into the ScanParams it forwards.
     */
    public boolean launchedFromIntent = false;

    /**
     * Its selectEvent and cancelEvent are observed from onCreate, with this activity as the
     * lifecycle owner.
     */
    public SelectDirectoryDialogViewModel scanViewModel;

    /**
     * Reloaded from PrinterInfoLoader in onCreate and on every resume, so it can be null when no
     * printer is chosen.
     */
    public Printer currentPrinter;

    /**
     * Only a caller from another app gets ScanParams attached, which carry the launchedFromIntent
     * flag on to the settings screen.
     */
    public static void openScanSettings(ScannerMainActivity activity) {
        Intent intent = IntentHelper.copyIntent(activity.getIntent());
        intent.setClass(activity, IJScanSettingActivity.class);
        if (activity.isCalledFromOtherApp) {
            ScanParams params = IntentHelper.getScanParams(intent);
            params.launchedFromIntent = activity.launchedFromIntent;
            intent.putExtra("params.SCAN", params);
        }
        activity.startActivity(intent);
    }

    /**
     * The capture action is checked before the MIME type. Image types give format 0, and
     * "application/pdf" or "application/x-pdf" give format 1. fromMenuAccess decides whether the
     * printer is updated in the store or registered. For example, type "image/jpeg" sets format 0
     * and the flag true. Type "text/plain" leaves the printer untouched and the flag false.
     */
    public final void setupScanFromIntent(IjCsPrinterExtension printer, boolean fromMenuAccess) {
        if (!isCalledFromOtherApp) {
            launchedFromIntent = false;
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();

        // A capture request wins even if the intent also carries a type, because this branch
        // returns before the type is read.
        if (action != null && action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)) {
            int logLevel = LogConfig.level;
            printer.setScanFormat(0);
            if (fromMenuAccess) {
                printerManager.store.updatePrinter(printer);
            } else {
                printerManager.registerPrinter(printer);
            }
            launchedFromIntent = true;
            return;
        }
        String type = intent.getType();


        if (type != null) {
            int logLevel = LogConfig.level;

            if (type.startsWith("image")) {
                printer.setScanFormat(0);
                if (fromMenuAccess) {
                    printerManager.store.updatePrinter(printer);
                } else {
                    printerManager.registerPrinter(printer);
                }
                launchedFromIntent = true;
                return;
            }
            if (type.equals("application/pdf") ||
                    type.equals("application/x-pdf")) {
                printer.setScanFormat(1);
                if (fromMenuAccess) {
                    printerManager.store.updatePrinter(printer);
                } else {
                    printerManager.registerPrinter(printer);
                }
                launchedFromIntent = true;
                return;
            }

        }
        // Reached for a null type or any type not matched above, so a leftover true from an
        // earlier resume is cleared.
        launchedFromIntent = false;
    }

    /**
     * Only a PrinterDevice with connection type 2 needs the permission and connection steps. Any
     * other printer, including null, goes straight to startScanning.
     */
    public final void tryStartScan() {
        if (currentPrinter instanceof PrinterDevice) {
            PrinterDevice printer = (PrinterDevice) currentPrinter;
            // Network connection requires permissions and a connection before scanning
            if (printer.getConnectionType() == 2) {
                // If a permission request was started, the scan resumes later through
                // onPermissionResult rather than here.
                if (super.requestPermissionIfNeeded(REQUEST_PERMISSION_ON_START)) {
                    return;
                }
                connectPrinter(printer, new BaseActivity.ConnectCallback() {
                    @Override
                    public void onFinish(int result) {
                        // A nonzero connection result abandons the scan without a message.
                        if (result != 0) {
                            int logLevel = LogConfig.level;
                            return;
                        }
                        // Reads the field again at callback time, so a printer reloaded by
                        // onResume in the meantime is the one scanned.
                        startScanning(currentPrinter);
                    }

                    @Override
                    public void onStart() {

                    }
                }, true);
                return;
            }
        }
        startScanning(currentPrinter);
    }

    public final void startScanning(Printer printer) {
        // A copy already in progress blocks scanning, and the user only sees an OK dialog.
        if (CopyCounter.isInUse()) {
            new AlertDialogBuilder(this).setMessage(R.string.n17_10_msg_used)
                    .setPositiveButton(R.string.n7_18_ok, null).show();
            return;
        }
        Intent intent = IntentHelper.copyIntent(getIntent());

        boolean valid = false;

        // Only a PrinterDevice gets the scanning activity. Any other printer, or null, makes this
        // method return without feedback.
        if (printer instanceof PrinterDevice) {
            intent.setClass(this, IJScanningActivity.class);
            valid = true;
        }
        if (!valid) {
            return;
        }

        // For callers from other apps, the result is needed so onActivityResult can forward it and
        // close this screen.
        if (isCalledFromOtherApp) {
            startActivityForResult(intent, REQUEST_ID_SCAN);
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ID_SCAN) {
            // The result is forwarded even on cancel, so the calling app receives exactly what the
            // scanning activity returned.
            setResult(resultCode, data);
            if (resultCode == RESULT_OK) {
                scanCompleted = true;
            }
        } else if (requestCode == REQUEST_ID_SAVE_LOCATION ||
                requestCode == REQUEST_ID_SCAN_COMPLETED) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the returned intent is expected to hold the chosen tree URI. Null
                // data here would throw.
                Uri uri = data.getData();
                new PreferenceStore(ScannerMainActivity.this)
                        .putString("directory_for_scan.uri", uri.toString());


                // Taking a persistable grant keeps read and write access to the tree after the app
                // restarts.
                getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Cancelling the directory pick closes the screen only for
                // REQUEST_ID_SAVE_LOCATION. A cancelled REQUEST_ID_SCAN_COMPLETED leaves it open.
                if (requestCode == REQUEST_ID_SAVE_LOCATION) {
                    finish();
                }
            }
        } else if (requestCode == REQUEST_ID_INFRA) {
            if (resultCode == RESULT_OK) {
                UsageStatistics stats = UsageStatistics.getInstance();
                ActionLogger.logAction(currentPrinter, stats, "InfraGuideOK", 1);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA window surface once the window is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    public void onClickStart(View v) {
        if (currentPrinter instanceof PrinterDevice) {
            // Only PrinterDevice printers need a network. Without one, the user gets the
            // no-network dialog and the scan is not started or logged.
            if (!IpAddressHelper.isConnected(this)) {
                alertDialogHelper.showNoNetworkDialog();
                return;
            }
            Application app = getApplication();
            new EventLoggerBuilder(app).build().logEvent(AnalyticsEvent.SCAN_STARTED);
        }
        tryStartScan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_main);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n50_5_top_scan);

        setSupportActionBar(toolbar);

        PrinterInfoLoader loader = new PrinterInfoLoader(this);
        currentPrinter = loader.loadCurrentPrinter();
        // With no printer, the select-printer dialog is shown, but setup still continues below
        // with a null printer.
        if (currentPrinter == null) {
            showDialog(DIALOG_ID_SELECT_PRINTER);
        }
        if (currentPrinter instanceof IjCsPrinterExtension) {
            setupScanFromIntent((IjCsPrinterExtension) currentPrinter, false);
        }

        // The default result is cancelled until a completed scan overrides it in onActivityResult.
        setResult(RESULT_CANCELED);

        UsageStatistics.getInstance();

        scanViewModel = new ViewModelProvider(this).get(SelectDirectoryDialogViewModel.class);
        // Both observers are bound to this activity's lifecycle and stop receiving events once it
        // is destroyed.
        scanViewModel.selectEvent.observe(this, new SelectDirectoryObserver(this));
        scanViewModel.cancelEvent.observe(this, new CancelSelectDirectoryObserver(this));
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch(id) {
            case DIALOG_ID_SELECT_PRINTER: {
                // "Yes" opens printer search with the same extras, and "No" closes this screen.
                dialog = new AlertDialogBuilder(this)
                        .setTitle(R.string.n11_3_select_printer)
                        .setMessage(R.string.n11_4_msg_not_select)
                        .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = IntentHelper.copyIntent(getIntent());
                                intent.setClass(ScannerMainActivity.this, SearchPrinterActivity.class);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.n69_29_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .create();
                break;
            }
            // Its only button closes this screen.
            case DIALOG_ID_STORAGE_ERROR: {
                dialog = new AlertDialogBuilder(this)
                        .setTitle(R.string.n28_2_err_storage)
                        .setMessage(R.string.n28_6_msg_err_storage_access)
                        .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .create();
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When another app called this screen, no options menu is shown.
        if (isCalledFromOtherApp) {
            return false;
        }
        // The menu choice follows the same API 28 boundary as the directory check in onResume.
        if (Build.VERSION.SDK_INT <= 28) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_home_and_scan, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_modify_save_location) {
            FragmentManager manager = getSupportFragmentManager();
            // Opened here with false, unlike the automatic prompt in onResume, which passes true.
            SelectDirectoryDialogFragment dialog = SelectDirectoryDialogFragment.newInstance(false);
            dialog.show(manager, "select_directory_dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.trackScreen("Scan");
        AnalyticsTracker.logScreen("Scan");
        // finish() does not stop the rest of this method, so the checks and view setup below still
        // run.
        if (scanCompleted) {
            finish();
        }
        if (Build.VERSION.SDK_INT > 28) {
            SharedPreferences preferences = getSharedPreferences("directory_for_scan", Context.MODE_PRIVATE);
            String key = "directory_for_scan.uri";
            // A missing value means no directory was ever stored, so the picker dialog is shown
            // instead of a check.
            String value = preferences.getString(key, null);
            if (value == null) {
                FragmentManager manager = getSupportFragmentManager();
                SelectDirectoryDialogFragment dialog = SelectDirectoryDialogFragment.newInstance(true);
                dialog.show(manager, "select_directory_dialog");
            } else {
                Uri uri = Uri.parse(value);
                DocumentFile baseDocumentFile = DocumentFile.fromTreeUri(MyApplication.getAppContext(), uri);
                // Check that the saved directory still exists by creating and removing a temporary file
                DocumentFile tmpDocumentFile = baseDocumentFile.createFile("text/plain",
                        "scan___temporary___file");
                // DocumentFile.createFile returns null when the file cannot be created, which is
                // taken to mean the directory is gone or not writable.
                boolean error1 = tmpDocumentFile == null;
                if (!error1) {
                    tmpDocumentFile.delete();
                }

                if (error1) {
                    FragmentManager manager = getSupportFragmentManager();
                    DirectoryDeletedDialogFragment dialog = new DirectoryDeletedDialogFragment();
                    dialog.show(manager, "directory_deleted_dialog");
                }
            }
        }

        // Reloading here picks up a printer chosen in SearchPrinterActivity or changed elsewhere
        // while this screen was paused.
        PrinterInfoLoader loader = new PrinterInfoLoader(this);
        currentPrinter = loader.loadCurrentPrinter();

        if (isCalledFromOtherApp && currentPrinter instanceof IjCsPrinterExtension) {
            setupScanFromIntent((IjCsPrinterExtension) currentPrinter, false);
        }

        getString(R.string.n32_1_none);
        if (currentPrinter instanceof IjCsPrinterExtension) {
            ((IjCsPrinterExtension) currentPrinter).getNickname();
            ((IjCsPrinterExtension) currentPrinter).isLeBonded();
        } else if (currentPrinter instanceof NetworkPrinter) {
            ((NetworkPrinter) currentPrinter).getNickname();
        } else if (currentPrinter != null) {
            currentPrinter.getModelName();
        }
        // The scan button, the settings list and the change-settings row all depend on this one
        // flag.
        boolean enableScanButton = currentPrinter != null && PrinterCapabilities.isScanSupported(currentPrinter);
        TextView msg = findViewById(R.id.id_scan_button);
        if (enableScanButton) {
            msg.setEnabled(true);
        } else {
            msg.setEnabled(false);
        }
        // The listener is attached even when the button is disabled.
        msg.setOnClickListener(new ScanButtonClickListener(this));
        msg = findViewById(R.id.msg_no_support_scan);
        // The unsupported message shows only when a printer exists but cannot scan, so a null
        // printer hides it.
        msg.setVisibility((currentPrinter != null && !PrinterCapabilities.isScanSupported(currentPrinter)) ? View.VISIBLE : View.GONE);
        // The adapter is rebuilt on every resume, so the list shows the printer's current
        // settings. It stays empty when scanning is disabled.
        ScanSettingAdapter adapter = new ScanSettingAdapter(this, true);
        if (enableScanButton) {
            List<SettingItem> settings = null;
            if (currentPrinter instanceof PrinterDevice) {
                settings = ((PrinterDevice) currentPrinter).getSettings(this, 3);
            } else if (currentPrinter instanceof NetworkPrinter) {
                settings = ((NetworkPrinter) currentPrinter).getSettings(this, 3);
            }
            // A printer that is neither a PrinterDevice nor a NetworkPrinter leaves settings null,
            // and the list stays empty.
            if (settings != null) {
                for (SettingItem setting : settings) {
                    adapter.addItem(setting.name, setting.value);
                }
            }
        }

        ListView listView = findViewById(R.id.id_scan_scan_setting_menu_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ScanSettingItemClickListener(this));
        LinearLayout changeSetting = findViewById(R.id.id_scan_change_setting);
        // The change-settings row is hidden whenever the scan button is disabled, so settings
        // cannot be edited for a printer that cannot scan.
        if (enableScanButton) {
            changeSetting.setVisibility(View.VISIBLE);
            LayoutHelper.setupSettingButton(changeSetting, R.drawable.id0111_08_1, R.drawable.id1001_04_1,
                    R.string.n7_27_modify_settings, new ChangeSettingClickListener(this));
        } else {
            changeSetting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissions) {
        // Only the start-up permission code is handled, and a null array retries the scan.
        if (requestCode == REQUEST_PERMISSION_ON_START) {
            if (permissions == null) {
                tryStartScan();
            } else {
                handlePermissionDenied(true, false);
            }
        }
    }
}
