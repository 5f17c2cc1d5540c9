/*
 * Guides network setup of the selected inkjet printer through two items: one opens a tutorial page
 * in the browser, and the other searches over Wi-Fi for setup access points. onCreate requires a
 * selected printer and builds a single WifiSetupSearch, which reports back through uiHandler and
 * an ActivityReference. Each tap on the search item runs searchPrinters, which starts a fresh
 * worker thread on that same searcher. The loading dialog shown during a search is tied to it: any
 * dismissal of the dialog, including the one in onPause, flags the search as cancelled. onResume
 * restarts to the tabs if the selected printer changed.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.provider.Settings;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.ActivityResultLauncher;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.printer.notify.ServerUrls;
import app.printer.notify.SingleUseGate;
import app.dialog.AlertDialogBuilder;
import app.widget.AlertDialogHelper;
import app.dialog3.DialogUtils;
import app.net.NetworkUtils;
import app.printer.ui.BrowserLauncher;
import app.printer.ui.UiUtils;
import app.wifisetup.SetupRunnable;
import app.wifisetup.WifiHelper;
import app.wifisetup.WifiSetupSearch;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;

public class IJPrinterSetupNetworkSettingGuideActivity extends PrinterConnectActivity {
    /** Request code checked in onActivityResult */
    private static final int REQUEST_CODE = 1;

    /** Dialog ID */
    private static final int DIALOG_ID_TIMEOUT = 2;
    /**
     * This dialog finishes the activity when it is dismissed.
     */
    private static final int DIALOG_ID_MESSAGE = 13;

    /** Saved-state key of the lock flag */
    private static final String STATE_LOCK_INFO = "STATE_LOCK_INFO";
    /**
     * Set to true when a search starts and never cleared afterwards; it is written in
     * onSaveInstanceState and read back in onCreate, so it survives recreation.
     */
    public boolean lockInfo = false;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity;
     * onCreate hands it to the searcher.
     */
    public final Handler uiHandler = new Handler();

    /**
     * Built once in onCreate and reused by every searchPrinters call; only its worker thread and
     * result list are replaced.
     */
    public WifiSetupSearch printerSearcher;

    /**
     * Selected printer captured in onCreate; onResume compares the current selection against it.
     */
    public IjCsPrinterExtension printer;

    public IjPrinterManager printerManager;

    public AlertDialog alertDialog;

    public final BrowserLauncher urlOpener = new BrowserLauncher(this);

    /**
     * Progress dialog shown when the user cancels loadingDialog.
     */
    public AlertDialogHelper cancelDialog;

    /**
     * Cancelable progress dialog shown while a search runs; its dismiss listener flags the search
     * as cancelled.
     */
    public AlertDialogHelper loadingDialog;

    /** Opens the Wi-Fi settings; nothing is done on the way back, the user starts the search again. */
    public final ActivityResultLauncher<Void> wifiSettingsLauncher = registerForActivityResult(
            new ActivityResultContract<Void, Integer>() {
                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, Void input) {
                    return new Intent(Settings.ACTION_WIFI_SETTINGS);
                }

                @Override
                public Integer parseResult(int resultCode, @Nullable Intent intent) {
                    return resultCode;
                }
            }, result -> {
            });

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for REQUEST_CODE are handled here; all others are left to the superclass
        // call above.
        if (requestCode == REQUEST_CODE) {
            // A successful result ends this screen with RESULT_OK and an empty intent. Any other
            // code shows a progress dialog that DismissDialogTask closes from its own thread.
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK, new Intent());
                IJPrinterSetupNetworkSettingGuideActivity.this.finish();
            } else {
                final String message = getString(R.string.loading);
                final AlertDialogHelper dialog = DialogUtils.createProgressDialog(this, message, false);
                dialog.show();

                /* dismiss the dialog after a delay in the background */
                new Thread(new DismissDialogTask(dialog)).start();
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        final Window window = getWindow();
        // Requests a 32-bit RGBA surface for the window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset first so that a fresh start, which has no saved state, begins unlocked.
        lockInfo = false;
        if (savedInstanceState != null) {
            lockInfo = savedInstanceState.getBoolean(STATE_LOCK_INFO);
        }
        setContentView(R.layout.activity_ij_printer_setup_network_setting_guide);
        final Toolbar toolbar = findViewById(R.id.toolbar_6b0);
        toolbar.setTitle(R.string.ij_printer_setup_network_setting_guide_activity_title);
        setSupportActionBar(toolbar);
        
        // The tutorial item treats the server URL as a format string and fills it with the OS
        // version before opening it.
        UiUtils.setupItemLayout((LinearLayout) findViewById(R.id.ij_printer_setup_network_setting_guide_activity_on_create), R.drawable.ic_ij_printer_setup_network_setting_guide_activity_on_create, R.drawable.ic_ij_printer_setup_network_setting_guide_activity_on_create_1db, R.string.ij_printer_setup_network_setting_guide_activity_text, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = ServerUrls.INSTANCE.getTutorialUrl();
                Uri uri = Uri.parse(String.format(url, ServerUrls.getOsVersion()));
                urlOpener.launchBrowser(uri);
            }
        });
        // The second item starts the printer search.
        UiUtils.setupItemLayout((LinearLayout) findViewById(R.id.ij_printer_setup_network_setting_guide_activity_on_click), R.drawable.ic_ij_printer_setup_network_setting_activity_on_dismiss, R.drawable.ic_ij_printer_setup_network_setting_activity_on_dismiss_1cf, R.string.ij_printer_setup_network_setting_guide_activity_text_5e8, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchPrinters();
            }

        });

        printerManager = new IjPrinterManager(IJPrinterSetupNetworkSettingGuideActivity.this);
        // The screen cannot work without a selected printer, so a null here aborts creation with a
        // RuntimeException.
        printer = printerManager.getSelectedPrinter(false);
        if (printer == null) {
            // This should not happen.
            throw new RuntimeException("mPrinter cannot be null");
        }

        loadingDialog = DialogUtils.createProgressDialog(this, getString(R.string.loading), true);
        // Cancelling the loading dialog shows cancelDialog in its place.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelDialog.show();
            }
        });

        // Runs on every dismissal, whether from a search ending, a cancel or onPause. It marks the
        // current search as cancelled.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is copied and null-checked, because this listener is registered before
                // printerSearcher is assigned at the end of onCreate.
                WifiSetupSearch searcher = printerSearcher;
                if (searcher != null) {
                    searcher.cancelled = true;
                }
            }
        });

        cancelDialog = DialogUtils.createProgressDialog(this, getString(R.string.ij_printer_setup_network_setting_activity_text_53c), false);

        Handler handler = uiHandler;
        ActivityReference listener = new ActivityReference(IJPrinterSetupNetworkSettingGuideActivity.this);
        // The searcher gets an empty SSID list, the UI handler, this activity wrapped as its
        // listener, and a WifiHelper built on the application context.
        WifiSetupSearch searcher = new WifiSetupSearch();
        searcher.foundSsids = new ArrayList<>();
        if (handler == null) {
            throw new IllegalArgumentException();
        }
        searcher.handler = handler;
        searcher.listener = listener;
        Context applicationContext = getApplicationContext();
        searcher.wifiScanner = new WifiHelper(applicationContext, 0, false);
        printerSearcher = searcher;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public final Dialog onCreateDialog(int id)
    {
        // The superclass dialog is kept for every id except DIALOG_ID_TIMEOUT and
        // DIALOG_ID_MESSAGE.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            default: {
                break;
            }

            case DIALOG_ID_TIMEOUT: {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                // The OK button has no listener, so pressing it only closes the dialog.
                builder.setMessage(R.string.ij_printer_setup_network_setting_activity_message).setPositiveButton(R.string.dialog_ok, null);
                dialog = builder.create();
                break;
            }

            case DIALOG_ID_MESSAGE:
                String title = getString(R.string.ij_printer_setup_network_setting_activity_message_4ec);
                String message = getString(R.string.result_handler2_message_4dc);

                dialog = DialogUtils.createMessageDialog(this, title, message);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        finish();
                    }
                });
                break;

        }
        return dialog;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate, so lockInfo survives recreation.
        outState.putBoolean(STATE_LOCK_INFO, lockInfo);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dismissing here fires the dismiss listener, which flags the search as cancelled when the
        // screen is left.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        IjCsPrinterExtension currentPrinter = printerManager.getSelectedPrinter(false);
        // If another printer was selected while this screen was away, it cannot continue, and
        // restartToTabs is called.
        if (!printer.equals(currentPrinter)) {
            restartToTabs();
        }
    }

    /**
     * Checks that Wi-Fi is enabled and starts the printer search.
     */
    private void searchPrinters() {
        // With Wi-Fi off, the system Wi-Fi settings open and no search starts; the user taps the
        // item again on return.
        if (!NetworkUtils.isWifiEnabled2(this)) {
            wifiSettingsLauncher.launch(null);
            return;
        }

        // When SingleUseGate refuses entry, the timeout dialog is shown and no search starts.
        if (!SingleUseGate.tryEnter()) {
            showDialog(DIALOG_ID_TIMEOUT);
            return;
        }
        lockInfo = true;
        loadingDialog.show();

        /* only access points with this SSID prefix are searched */
        WifiSetupSearch searcher = printerSearcher;
        searcher.ssidFilter = "Canon_ij_";
        // A worker still running from an earlier search gets up to 500 ms to finish. A new worker
        // starts whether or not it has ended.
        Thread searchThread = searcher.worker;
        if (searchThread != null && searchThread.isAlive()) {
            try {
                searcher.worker.join(500L);
            } catch (InterruptedException e) {
                e.toString();
                // If the wait is interrupted, the searcher is given state 2 before the new worker
                // starts.
                searcher.postState(2);
            }
        }
        // Cleared so the list holds only SSIDs found by this run.
        searcher.foundSsids.clear();
        (searcher.worker = new Thread(new SetupRunnable(searcher, 0))).start();
    }
}
