/*
 * Waits for a printer to appear on the network during setup and returns it to the caller as an
 * activity result. onCreate records analytics events for the setup mode, wires a help button that
 * opens a web page, and builds a PrinterSearcher whose callbacks produce the result. onResume
 * starts a search for a fixed name prefix when a network connection exists; otherwise an error
 * dialog cancels the activity. onPause sets the searcher's paused flag so a later connection-ready
 * callback does not start a search. One found printer finishes the activity at once, while several
 * are offered in a selection dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.PrinterConnectionInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.SetupExtras;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectDialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ButtonHelper;
import jp.co.fenrovex.bsd.ad.sdk.extension.wifi.PrinterSearcher;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupTarget;
import jp.co.fenrovex.bsd.ad.sdk.extension.network.ConnectionChecker;
import jp.co.fenrovex.bsd.ad.sdk.extension.ui.dialog.Dialogs;

public class IJPrinterSetupWaitActivity extends BaseActivity {

    /**
     * Created when the activity is constructed, so it is bound to that thread's looper; it is
     * handed to the PrinterSearcher in onCreate.
     */
    private final Handler handler = new Handler();
    /**
     * Assigned in onCreate and used by onPause, onResume and the search callbacks, so all of them
     * depend on onCreate having run first.
     */
    private PrinterSearcher printerSearcher;

    @SuppressWarnings("WeakerAccess")
    private interface PrinterSetupAction {
        void run();
    }

    /**
     * Runs the action only when ConnectionChecker reports a connection; otherwise the network
     * error dialog's button sets RESULT_CANCELED and finishes, so the caller never waits on a
     * search that cannot start.
     */
    private void runWhenConnected(@NonNull IJPrinterSetupWaitActivity.PrinterSetupAction action) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface d, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };

        if (!ConnectionChecker.isConnected(this)) {
            showNetworkErrorDialog(listener, null);
        } else {
            action.run();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ij_printer_setup_wait);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n54_5_printer_setup_short);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        // The extras choose which analytics event is added: autoSetup wins over the mode,
        // connectionMode 0 adds the Infra event and 1 the AP event. Any other mode adds nothing,
        // but send() still runs.
        SetupExtras setupExtras = getSetupExtras(intent);
        boolean autoSetup = setupExtras.autoSetup;
        int connectionMode = setupExtras.connectionMode;
        // Sent on its own, before and independent of the mode-specific event below.
        AnalyticsTracker.getInstance().addEvent("CablelessConnectSelectFAQ").send();
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        if (autoSetup) {
            tracker.addEvent("CablelessNoConOKAuto");
        } else {
            if (connectionMode == 0) {
                tracker.addEvent("CablelessNoConOKInfra");
            } else if (connectionMode == 1) {
                tracker.addEvent("CablelessNoConOkAP");
            }
        }
        tracker.send();

        // Copied into final locals so the help button's anonymous listener can capture them.
        PrinterConnectionInfo info = getConnectionInfo(intent);
        final String deviceId = info.deviceId;
        final String deviceName = info.deviceName;

        LinearLayout buttonHowToPrepare = (LinearLayout)findViewById(R.id.button_how_to_prepare);
        ButtonHelper.setupIconButton(buttonHowToPrepare, R.drawable.id5401_06_1, R.drawable.id1101_06_1, R.string.n215_3_how_prepare_connect, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AnalyticsTracker.getInstance().addEvent("CablelessConnectSelectFAQManual").send();

                Uri uri;
                // Without a device id, only the OS version fills the generic link. With one, the
                // OS version fills three placeholders, the device id two and the device name one.
                // Each %% becomes a literal %, so sequences such as %2F reach the URL already
                // encoded.
                if (deviceId == null) {
                    uri = Uri.parse(String.format(
                            "http://redirect.example/rd2.cgi?FNC=PSO_TUTO_LAT2&OSV=%s"
                                    + "&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-app5",
                            DeviceInfo.getOsVersion()));
                } else {
                    uri = Uri.parse(String.format(
                            "http://redirect.example/rd.cgi?FNC=PPS_TUTO_DEV&CHA=PPS2"
                                    + "&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1&OSV=%s"
                                    + "&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-app5&CNM_SEP=0"
                                    + "&OSV=%s&DEV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-nfc-a",
                            DeviceInfo.getOsVersion(), deviceId, deviceName,
                            DeviceInfo.getOsVersion(), DeviceInfo.getOsVersion(), deviceId));
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // If no app can view the URL, an OK-only dialog is shown and the activity stays
                // open.
                try {
                    launchActivity(intent);
                } catch(ActivityNotFoundException e) {
                    new Dialogs.AlertDialogBuilder(IJPrinterSetupWaitActivity.this)
                            .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                            .setPositiveButton(R.string.n7_18_ok, null)
                            .show();
                }
            }
        });

        printerSearcher = new PrinterSearcher(this, handler, new PrinterSearcher.SearchCallback() {
            @Override
            public final void onSearchEnd() {
                // nop
            }

            @Override
            public final void onConnectionReady() {
                // This callback can fire after onPause; the paused flag keeps it from starting a
                // search while the activity is in the background.
                if (!printerSearcher.paused) {
                    runWhenConnected(new PrinterSetupAction() {
                        @Override
                        public final void run() {
                            printerSearcher.startSearch("Canon_ij_");
                        }
                    });
                }
            }

            @Override
            public final void onPrintersFound(final ArrayList<String> list) {
                new StringBuilder().append(list.size()).append(" printer(s) were found!");

                // With several names the user must pick one. With exactly one, it is returned
                // directly. With an empty list, list.get(0) throws IndexOutOfBoundsException.
                if (list.size() > 1) {
                    AlertDialog dialog = ConnectDialogFactory.createListDialog(IJPrinterSetupWaitActivity.this,
                            -1, R.string.n114_15_select_setup_printer, list,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // User selected printer
                                    SetupTarget target = new SetupTarget(list.get(position));

                                    // Set result and finish this activity
                                    int result = target != null ?
                                            RESULT_OK : RESULT_CANCELED;
                                    // A fresh Intent holds only the SetupExtras built here, not
                                    // the extras this activity was started with.
                                    Intent intent = new Intent();
                                    SetupExtras extras = new SetupExtras();
                                    extras.setupTarget = target;
                                    putSetupExtras(intent, extras);
                                    setResult(result, intent);
                                    finish();
                                }
                            });

                    // Backing out of the list still returns extras, with setupTarget explicitly
                    // null and RESULT_CANCELED, so the caller can read the extras in either case.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            int result = RESULT_CANCELED;
                            Intent intent = new Intent();
                            SetupExtras extras = new SetupExtras();
                            extras.setupTarget = null;
                            putSetupExtras(intent, extras);
                            setResult(result, intent);
                            finish();
                        }
                    });

                    dialog.show();
                } else {
                    // The single found name becomes the target, and the result is built the same
                    // way as a pick from the list.
                    SetupTarget target = new SetupTarget(list.get(0));

                    // Set result and finish this activity
                    int result = target != null ?
                            RESULT_OK : RESULT_CANCELED;
                    Intent intent = new Intent();
                    SetupExtras extras = new SetupExtras();
                    extras.setupTarget = target;
                    putSetupExtras(intent, extras);
                    setResult(result, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag is read in onConnectionReady to suppress searches while paused.
        printerSearcher.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on the first start right after onCreate and on every return to the foreground, each
        // time rechecking the connection before searching.
        runWhenConnected(new PrinterSetupAction() {
            @Override
            public final void run() {
                printerSearcher.startSearch("Canon_ij_");
            }
        });
    }
}
