/*
 * Lets the user find printers on the current network, choose one, fetch its information and
 * capabilities, name it, and save it to the printer database; the activity then finishes with
 * RESULT_OK. onResume builds the list, wires the buttons and dialogs, checks Wi-Fi and the SSID,
 * and starts a background search thread whose results reach MessageHandler through searchListener.
 * MessageHandler works as a small state machine keyed by the integer "messenger" in each message's
 * data: it collects found printers, connects to the chosen one, fetches its information on a
 * worker thread, and routes success, error, busy, unsupported and cancel outcomes to dialogs. The
 * worker threads and the handler share foundPrinters, cancelRequested and searchRunning.
 * searchLock guards this activity's hold on NetworkAccessLock's "search" entry. onPause stops the
 * threads and monitors, closes every dialog, and reports the visit's analytics.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import printer.Printer;
import icp.IcpPrinter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.ErrorCode;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.SetupLock;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.PrinterSearcher;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.PrinterSearcher$SearchTask$1;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.SetupExtras;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.NetworkAccessLock;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectDialogFactory;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.db.PrinterDatabase;
import jp.co.fenrovex.bsd.ad.sdk.core.net.ConnectionMonitor;
import jp.co.fenrovex.bsd.ad.sdk.core.net.ConnectionWatcher;
import jp.co.fenrovex.bsd.ad.sdk.core.net.NetworkUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.network.SsidMonitor;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinter;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterInfoFetcher;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterInfoFetcher$2;
import jp.co.fenrovex.bsd.ad.sdk.extension.ui.dialog.CustomAlertDialog;
import jp.co.fenrovex.bsd.ad.sdk.extension.ui.dialog.WaitDialog;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.ApSelectionListener;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.ConnectionChecker;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.trimming.TrimmingChecker;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.wifi.WifiSettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.wifidirect.WifiDirectManager;

/**
 * Searches printers on the network and registers the printer the user selects.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Static because isIvecSupported and isPliSupported are static; both query the same instance
     * for capability flags.
     */
    private static final CLSSUtility clssUtility = new CLSSUtility();

    @NonNull
    private final ConnectionMonitor networkHelper = new ConnectionMonitor();
    /**
     * Created while the activity is constructed, so its runnables run on the main thread.
     * Background threads post UI work through it, and it is also handed to SsidMonitor and
     * WifiDirectManager.connect.
     */
    private Handler handler = new Handler();
    /**
     * An inner handler.
     *
     * <p>The handler is static and holds only a weak reference to the activity,
     * so that it does not keep the activity alive.
     */
    MessageHandler messageHandler = new MessageHandler(this);
    /**
     * Rebuilt in onResume just before the search thread starts. That thread reads its tasks,
     * interval, watchConnection and watchTarget.
     */
    @Nullable
    PrinterSearcher printerSearcher;
    /**
     * Non-null from the time onResume starts a search until onPause interrupts and clears it.
     * onResume starts a thread only when this is null. MessageHandler drops found-printer messages
     * while it is null, so results that arrive after a pause are not added.
     */
    @Nullable
    private Thread searchThread;
    /**
     * Set by messenger 5 to the thread that fetches printer information. The progress dialog's
     * cancel button and onPause both interrupt it and clear the reference, which makes that thread
     * flag cancelRequested before it reports.
     */
    @Nullable
    Thread printerInfoThread;
    /**
     * Replaced with a new dialog each time a search starts or finishes. Its dismiss listener is
     * the only place the visible list is rebuilt from foundPrinters.
     */
    private ProgressDialog detectingDialog;
    /**
     * Shown when connecting or fetching information fails (messenger 7). Its retry button sends
     * messenger 4 again.
     */
    private AlertDialog reconnectDialog;
    /**
     * Shown when the information fetch returns -5 (messenger 8). Its retry button starts again
     * from messenger 4.
     */
    private AlertDialog retryDialog;
    /**
     * Holds the last rename dialog created for a printer. Its OK button writes the printer to the
     * database and finishes the activity.
     */
    private AlertDialog renameDialog;
    /** Help dialog. */
    private AlertDialog guideDialog;
    /** Printer information progress dialog. */
    private ProgressDialog infoProgressDialog;
    /**
     * Shown by messenger 9 when the printer lacks the needed support or the capability fetch
     * returns -5.
     */
    private AlertDialog noSupportDialog;
    /**
     * Shown when the current SSID is a setup SSID. Its OK button opens the setup screen with
     * fromSetupSsid set.
     */
    private AlertDialog skipDialog;
    /**
     * Asks the user to confirm before a printer is registered with trimming cleared. OK sets
     * clearTrimming and moves on to the rename dialog.
     */
    private AlertDialog trimmingDialog;
    /**
     * Shown by messenger 10 after the user cancels the information fetch. The next outcome message
     * closes it instead of continuing the flow.
     */
    private ProgressDialog cancelingDialog;
    /**
     * Printers in the order they were found, without duplicates. The adapter is rebuilt from this
     * list in the same order, and later finds are only appended. So a clicked list position always
     * indexes the matching printer here, even before the list is refreshed.
     */
    private ArrayList<Printer> foundPrinters = new ArrayList<Printer>();
    /**
     * Recreated on each onResume. It stays empty until detectingDialog is first dismissed.
     */
    private PrinterListAdapter printerAdapter;

    /**
     * Watches the Wi-Fi connection and updates the SSID line. Its monitor thread is started in
     * onResume and told to stop in onPause.
     */
    private SsidMonitor ssidMonitor;

    /**
     * True while the setup screen opened from onCreate is still open. onResume then only starts
     * ConnectionMonitor and returns. onActivityResult clears it for any result.
     */
    private boolean launchedForSetup;
    /**
     * Loaded on each onResume. The click handler uses contains on it, so Printer equality decides
     * whether a printer counts as already registered.
     */
    private List<Printer> registeredPrinters;
    /**
     * Passed to the PrinterSearcher constructor. It becomes true only after the setup screen
     * returns RESULT_OK.
     */
    private boolean pendingSearch = false;
    /**
     * When true, the next onPause records one screen view and the connection kind, then clears it.
     * onCreate sets it when no setup runs first, and a successful setup result sets it again.
     */
    private boolean refreshList = false;
    /**
     * Copied from the launch intent's search params. It decides whether trimming support must be
     * checked, or confirmed, before renaming.
     */
    private boolean trimmingRequired = false;
    /**
     * Volatile because the UI thread writes it from the trimming and rename dialogs, and the
     * registration thread reads it.
     */
    volatile boolean clearTrimming = false;
    /**
     * Volatile because the cancel button, the connect callback and the info thread write it, and
     * the handler reads it. While it is set, the next outcome message (5 to 9) only clears it and
     * closes cancelingDialog.
     */
    volatile boolean cancelRequested = false;
    /**
     * Guarded by searchLock. True while the search thread holds the "search" network lock. The
     * Wi-Fi Direct paths read it to decide whether to take that lock back.
     */
    boolean searchRunning;
    @NonNull
    final Object searchLock = new Object();
    /**
     * These are the names found during this visit, each followed by ".", with printerCount as
     * their number. Both are reset in every onPause.
     */
    private StringBuffer printerNames;
    private int printerCount;
    /**
     * Set when a printer reaches the rename or trimming step. If still false when the activity
     * finishes, onDestroy counts PNoSelectOnCloseView.
     */
    private boolean printerSelected;
    /**
     * Set when the first printer is added to foundPrinters. If still false when the activity
     * finishes, onDestroy counts PNoSearchOnCloseView.
     */
    private boolean searchPerformed;
    /**
     * These three come from a successful setup result. trackPrinterRegistration reads them to
     * count which cableless mode led to the registration.
     */
    boolean cablelessSetup;
    int cablelessMode;
    boolean cablelessAuto;

    /** Receives the progress of the printer search. */
    final PrinterSearcher.SearchListener searchListener = new PrinterSearcher.SearchListener() {
        @Override
        public void onSearchFinished() {
            // A search that found nothing is counted once. If ssidMonitor exists, a second counter
            // is chosen by its wifiState.
            if (foundPrinters.size() <= 0) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                tracker.countUp("PSelectNoSearch");
                if (ssidMonitor != null) {
                    tracker.countUp(ssidMonitor.wifiState == 2 ? "PSelectNoSearchWifi" : "PSelectNoSearchWifiOff");
                }
                tracker.commit();
            }
            // The detecting dialog is handled on handler's thread. Dismissing it fires its dismiss
            // listener, which shows the final list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (detectingDialog.isShowing()) {
                        detectingDialog.dismiss();
                    }
                    // The replacement dialog is not shown here. A later re-search tap shows it,
                    // and it then closes itself after the wait of 1000 and refreshes the list
                    // again from the still-running search.
                    detectingDialog = createDetectingDialog(1000);
                }
            });
        }

        @Override
        public void onPrinterFound(Printer printer) {
            // The printer travels as messenger 2, so foundPrinters is only changed on the
            // handler's thread.
            Message message = messageHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("messenger", 2);
            message.setData(data);
            message.obj = printer;
            messageHandler.sendMessage(message);
        }
    };

    /**
     * Creates the dialog shown while printers are detected.
     * When the wait is not zero, the dialog closes itself after that wait.
     * Closing the dialog refreshes the printer list.
     *
     * @return ProgressDialog
     */
    private ProgressDialog createDetectingDialog(int waitSeconds) {
        // A negative wait is clamped to 0, and 0 means the dialog never closes on its own.
        if (waitSeconds <= 0) waitSeconds = 0;
        final int waitSec = waitSeconds;

        final ProgressDialog progressDialog = new WaitDialog(this);
        progressDialog.setMessage(getString(R.string.n203_9_printer_detecting));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The cancel button has no listener. A click only closes the dialog, which refreshes the
        // list through the dismiss listener; the search thread keeps running.
        progressDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.n6_3_cancel),
                (DialogInterface.OnClickListener)null
        );

        // Each time the dialog is shown, a new timer thread starts. So a dialog created with a
        // wait closes itself again after every show.
        progressDialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                                // isForeground is checked once, before sleeping. With a wait of 0,
                                // the thread ends at once and the dialog stays until dismissed.
                                if (isForeground && waitSec != 0) {
                                    NetworkUtil.sleep(waitSec);

                                    // The dismiss is posted to handler, so the dismiss listener
                                    // and its view updates run on the main thread.
                                    handler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (di != null) {
                                                        di.dismiss();
                                                    }
                                                }
                                            }
                                    );
                                }
                            }
                        }
                ).start();
            }
        }
        );

        // The visible list changes only here. Until this dialog is dismissed, newly found printers
        // sit in foundPrinters without appearing.
        progressDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        TextView message =
                                (TextView)findViewById(R.id.search_message);
                        if (foundPrinters.size() > 0) {
                            String text = getString(R.string.n212_3_detected_printer);
                            Locale locale = Locale.ENGLISH;
                            // The count is formatted with Locale.ENGLISH, so the digits stay ASCII
                            // on every device locale. For example, three printers fill the
                            // string's format placeholder with 3.
                            text = String.format(locale, text, foundPrinters.size());
                            message.setText(text);
                        } else {
                            message.setText(getString(R.string.n212_4_printer_not_found));
                        }

                        // Both lists are cleared and refilled in foundPrinters order, one name and
                        // one icon per printer, so the same index refers to the same row.
                        PrinterListAdapter adapter = printerAdapter;
                        adapter.names.clear();
                        adapter.icons.clear();

                        for (Printer printer : foundPrinters) {
                            String name;
                            int icon;

                            // The printer's type picks the icon. IjPrinter and IcpPrinter show
                            // their nickname, and other types show modelName.
                            if (printer instanceof IjPrinter) {
                                IjPrinter bonjourPrinter = (IjPrinter)printer;
                                icon = R.drawable.id1001_07_1;
                                name = bonjourPrinter.nickname;
                            } else if (printer instanceof IcpPrinter) {
                                IcpPrinter icpPrinter = (IcpPrinter)printer;
                                icon = R.drawable.id1001_08_1;
                                name = icpPrinter.nickname;
                            } else {
                                icon = R.drawable.id1001_09_1;
                                name = printer.modelName;
                            }

                            // When the printer has an IP address, it is appended in parentheses,
                            // giving "name (address)".
                            if (printer.ipAddress != null) {
                                name = name + " (" + printer.ipAddress + ")";
                            }
                            adapter.names.add(name);
                            adapter.icons.add(Integer.valueOf(icon));
                        }

                        printerAdapter.notifyDataSetChanged();
                    }
                }
        );

       return progressDialog;
    }

    /**
     * Create new printer name rename dialog.
     *
     * @param printer - The printer that will be renamed.
     * @return AlertDialog
     */
    private AlertDialog createRenameDialog(@NonNull final Printer printer) {
        // OK prepares the printer for registration, applies the edited name and saves it on a
        // background thread. Cancel only resets clearTrimming.
        AlertDialog dialog = new CustomAlertDialog.Builder(this)
                .setMessage(R.string.n106_6_set_printer_name)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (printer instanceof IjPrinter) {
                            IjPrinter simpleBonjourPrinter = (IjPrinter)printer;
                            // For connection type 2, registeredName is copied from nickname. Other
                            // IjPrinters call prepareRegistration instead. Both run before the
                            // edited text is applied, so they see the nickname as it was.
                            if (simpleBonjourPrinter.connectionType == 2)
                            {
                                simpleBonjourPrinter.registeredName = simpleBonjourPrinter.nickname;
                            }
                            else
                            {
                                simpleBonjourPrinter.prepareRegistration(SearchActivity.this);
                            }

                        } else if (printer instanceof IcpPrinter) {
                            IcpPrinter icpPrinter = (IcpPrinter)printer;
                            icpPrinter.prepareRegistration(SearchActivity.this);
                        }
                        AlertDialog rnDialog = (AlertDialog)dialog;
                        // The EditText is found through the dialog, because the view was attached
                        // with setView after the dialog was created.
                        EditText renameEditText =
                                (EditText)rnDialog.findViewById(R.id.printer_edit_name);
                        String name = renameEditText.getText().toString();
                        // An empty field falls back to modelName. Then nickname is set on
                        // IjPrinter and IcpPrinter only.
                        if (name.equals("")) {
                            name = printer.modelName;
                        }
                        if (printer instanceof IjPrinter) {
                            ((IjPrinter)printer).nickname = name;
                        } else if (printer instanceof IcpPrinter) {
                            ((IcpPrinter)printer).nickname = name;
                        }

                        // Without a network, only the no-network dialog is shown and nothing is
                        // saved. The rename dialog has already closed, so the user has to select
                        // the printer again.
                        if (!DeviceInfo.isNetworkConnected(SearchActivity.this))
                        {
                            ConnectDialogFactory.createNoNetworkDialog(SearchActivity.this, null).show();
                        }
                        else
                        {
                            // The database write and finish run on a worker thread. Registration,
                            // the SetupLock check and tracking happen in that order before the
                            // result is set.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    PrinterDatabase printerDatabase = new PrinterDatabase(SearchActivity.this);
                                    printerDatabase.register(printer);

                                    // While SetupLock is pending, the new printer also becomes the
                                    // current printer and the lock is cleared, which counts as a
                                    // printer switch.
                                    if (SetupLock.isPending()) {
                                        printerDatabase.setCurrentPrinter(printer);
                                        SetupLock.clear();
                                        AnalyticsTracker.getInstance().countUp("SwitchPrinters").commit();
                                    }
                                    trackPrinterRegistration(printer);

                                    Intent intent = new Intent();
                                    // The flag is added only after the user accepted the trimming
                                    // dialog, which set clearTrimming before opening this dialog.
                                    if (clearTrimming)
                                    {
                                        intent.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true);
                                    }

                                    // Replaces the RESULT_CANCELED set in onCreate. This is the
                                    // only place this class reports success.
                                    setResult(RESULT_OK, intent);

                                    finish();
                                }
                            }).start();
                        }
                    }
                })
                .setNegativeButton(R.string.n6_3_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling resets the flag, so a later rename without trimming
                        // confirmation does not carry the clear-trimming request.
                        clearTrimming = false;
                    }
                })
                .create();
        // The field starts with the current nickname, or modelName for types without one. The view
        // is added with no padding.
        View layoutView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_printer_name, null);
        EditText renameEditText =  (EditText)layoutView.findViewById(R.id.printer_edit_name);
        if (printer instanceof IjPrinter) {
            renameEditText.setText(((IjPrinter)printer).nickname);
        } else if (printer instanceof IcpPrinter) {
            renameEditText.setText(((IcpPrinter)printer).nickname);
        } else {
            renameEditText.setText(printer.modelName);
        }
        dialog.setView(layoutView, 0, 0, 0, 0);

        return dialog;
    }

    /**
     * Tracks the registration of the selected printer and the way it is connected.
     *
     * @param printer the registered printer
     */
    private void trackPrinterRegistration(Printer printer) {
        // The history name is stored unless it is "None". Cableless counters apply only after a
        // setup round trip, and cablelessAuto takes priority over cablelessMode.
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        String historyName = tracker.getHistoryName(printer);
        if (!"None".equals(historyName)) {
            tracker.setValue("RegPrinterHistory", historyName);
        }
        if (cablelessSetup) {
            if (cablelessAuto) {
                tracker.countUp("CablelessOKAuto");
            } else if (cablelessMode == 0) {
                tracker.countUp("CablelessOKInfra");
            } else if (cablelessMode == 1) {
                tracker.countUp("CablelessOKAP");
            }
        }
        // The per-connection counters use the printer's tracking name as their suffix. For
        // example, an IjPrinter with connectionType 1 on API 21 or later, when canSwitchToWifi is
        // true, counts both ConAP and SwitchCommunicationToWifi. Type 2 is counted only for
        // IjPrinter.
        String codeSuffix = AnalyticsTracker.getTrackingName(printer);
        tracker.countUp("PrinterSelect");
        if (printer instanceof IjPrinter) {
            switch (((IjPrinter) printer).connectionType) {
                case 0:
                    tracker.countUp("ConWifi", codeSuffix, 1);
                    break;
                case 1:
                    tracker.countUp("ConAP", codeSuffix, 1);
                    if (Build.VERSION.SDK_INT >= 21 && ConnectionChecker.canSwitchToWifi(this)) {
                        tracker.countUp("SwitchCommunicationToWifi", codeSuffix, 1);
                    }
                    break;
                case 2:
                    tracker.countUp("ConDirectWifiDirect", codeSuffix, 1);
                    break;
                default:
                    break;
            }
        } else if (printer instanceof IcpPrinter) {
            switch (((IcpPrinter) printer).connectionType) {
                case 0:
                    tracker.countUp("ConWifi", codeSuffix, 1);
                    break;
                case 1:
                    tracker.countUp("ConAP", codeSuffix, 1);
                    if (Build.VERSION.SDK_INT >= 21 && ConnectionChecker.canSwitchToWifi(this)) {
                        tracker.countUp("SwitchCommunicationToWifi", codeSuffix, 1);
                    }
                    break;
                default:
                    break;
            }
        }
        // One commit covers every counter set above.
        tracker.commit();
    }

    /**
     * True only when HasIVEC returns 2. A CLSS_Exception is treated as not supported.
     */
    private static boolean isIvecSupported(IjPrinter printer) {
        try {
            return clssUtility.HasIVEC(printer.capability) == 2;
        } catch (CLSS_Exception exp) {
        }

        return false;
    }

    /**
     * Create new trimming dialog.
     *
     * @param printer - The printer that will be renamed after confirming.
     * @return AlertDialog
     */
    private AlertDialog createTrimmingDialog(@NonNull final Printer printer) {
        // Positive counts the choice, sets clearTrimming and opens the rename dialog, so the
        // registration then carries the clear-trimming flag. Negative only counts, and the printer
        // stays unregistered.
        return ConnectDialogFactory.createTrimmingDialog(
                this,
                new ApSelectionListener() {
                    @Override
                    public void onPositive() {
                        AnalyticsTracker.getInstance().countUp("TrimingRemoveOK").commit();

                        clearTrimming = true;
                        renameDialog = createRenameDialog(printer);
                        renameDialog.show();
                    }

                    @Override
                    public void onNegative() {
                        AnalyticsTracker.getInstance().countUp("TrimingRemoveCancel").commit();
                    }
                });
    }

    /**
     * Fetches the extended information of the printer.
     *
     * @param printer is a selected SDK printer object without completed information
     * @param tracker analytics tracker with prepared tracking data
     * @return result code and the fetched device information
     */
    @NonNull
    @WorkerThread
    static PrinterInfoFetcher.Result fetchPrinterInfo(@NonNull IjPrinter printer, @NonNull AnalyticsTracker tracker) {
        // When the printer lacks PLI support, it returns code 0 with no info at once, and the
        // caller treats that as success and goes on to the capabilities. Otherwise it calls
        // PrinterInfoFetcher with the printer's address and id. An interrupt restores the thread's
        // interrupt flag and yields code 1. Error codes are tracked: -6, -5, -4 and -3 become
        // detail codes 004, 003, 002 and 001; 0 and 1 are not tracked; any other code throws
        // IllegalArgumentException.
        PrinterInfoFetcher.Result printerInfo;

        boolean isPliSupported = isPliSupported(printer);
        if (!isPliSupported) {
            printerInfo = new PrinterInfoFetcher.Result(0, null);
        } else {
            PrinterInfoFetcher printerInfoRest = new PrinterInfoFetcher();
            try {
                printerInfo = (PrinterInfoFetcher.Result)printerInfoRest.fetch(
                        printer.ipAddress,
                        printer.printerId,
                        true,
                        new PrinterInfoFetcher$2(printerInfoRest)
                );
            } catch (InterruptedException exp) {
                // Catching InterruptedException clears the flag, so it is set again. The caller
                // checks isInterrupted afterwards to detect a cancel.
                Thread.currentThread().interrupt();
                printerInfo = new PrinterInfoFetcher.Result(1, null);
            }

            // Tracking error of retrieving printer information.
            String detailCode = null;
            switch (printerInfo.code) {
                case -6:
                    detailCode = "004";
                    break;
                case -5:
                    detailCode = "003";
                    break;
                case -4:
                    detailCode = "002";
                    break;
                case -3:
                    detailCode = "001";
                    break;
                case 0:
                case 1:
                    break;
                default:throw new IllegalArgumentException("unknown result was given:"
                        + printerInfo.code);
            }
            if (detailCode != null) {
                // For example, code -4 becomes ErrorCode.build("5", "002"). It is counted under
                // the BJNP name when protocol is 0, and under CHMP otherwise.
                String errorCode = ErrorCode.build("5", detailCode);
                tracker.countUp(
                        printer.protocol == 0
                                ? "GetPrinterInfoErrorBJNP"
                                : "GetPrinterInfoErrorCHMP",
                        errorCode,
                        1);
            }
        }

        return printerInfo;
    }

    /**
     * True only when HasPLI returns 2. A CLSS_Exception is treated as not supported.
     */
    private static boolean isPliSupported(IjPrinter printer) {
        try {
            return clssUtility.HasPLI(printer.capability) == 2;
        } catch (CLSS_Exception exp) {
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared for any result, so the next onResume builds the screen and starts a search.
        launchedForSetup = false;
        switch (requestCode) {
            // Request code 1 is the setup screen, the code used by all three places that open it.
            // Only RESULT_OK with data records the cableless details. It also sets pendingSearch
            // for the next searcher and refreshList for the next onPause.
            case 1: {
                if (resultCode == RESULT_OK && data != null) {
                    SetupExtras setupExtras = getSetupParams(data);
                    cablelessMode = setupExtras.cablelessMode;
                    cablelessAuto = setupExtras.autoSetup;

                    cablelessSetup = true;
                    pendingSearch = true;
                    refreshList = true;
                }
            } break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bundle is emptied before super.onCreate receives it, so nothing saved by an earlier
        // instance is restored.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n106_3_regist_printer);
        setSupportActionBar(toolbar);

        // This stays the result unless a printer is registered.
        setResult(RESULT_CANCELED);

       // The per-visit name list and count start empty. onPause resets them again after each
       // report.
       printerNames = new StringBuffer();
       printerCount = 0;
       pendingSearch = false;

        Intent intent = getIntent();

       SetupExtras setupExtras = BaseActivity.getSetupParams(intent);
       launchedForSetup = setupExtras.startSetup;

        // When launched for setup, the setup screen opens first. onResume skips the search until
        // onActivityResult clears launchedForSetup.
        if (launchedForSetup) {
            // Launch the printer setup screen first.
            Intent setupIntent = createForwardIntent(getIntent());
            setupIntent.setClass(this, IJPrinterSetupActivity.class);
            startActivityForResult(setupIntent, 1);
        } else {

            refreshList = true;
        }

       trimmingRequired = BaseActivity.getSearchParams(intent).trimmingEnabled;

        // Guide dialog
        View layoutView =
                getLayoutInflater().inflate(R.layout.dialog_search_guide, null);

        guideDialog = new CustomAlertDialog.Builder(this)
                .setPositiveButton(
                        R.string.n7_18_ok,
                        null)
                .create();

        guideDialog.setView(layoutView, 0, 0, 0, 0);

        // Detecting dialog
        detectingDialog = createDetectingDialog(0);

        // Printer information progress dialog
        infoProgressDialog = new WaitDialog(this);
        infoProgressDialog.setMessage(
                getString(R.string.n11_8_get_printer_information));
        infoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The cancel flag is set before the info thread is interrupted. The thread's own interrupt
        // check and the handler's checks then see it.
        infoProgressDialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.n6_3_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        cancelRequested = true;

                        if (printerInfoThread != null) {
                            printerInfoThread.interrupt();
                            printerInfoThread = null;
                        }

                        // This listener is attached to the negative button, so which is
                        // BUTTON_NEGATIVE here. Messenger 10 shows cancelingDialog if no outcome
                        // message has cleared the flag first.
                        if (which == AlertDialog.BUTTON_NEGATIVE) {
                            Message message = messageHandler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putInt("messenger", 10);
                            message.setData(data);
                            messageHandler.sendMessage(message);
                        }
                    }
                }
        );

        noSupportDialog = new CustomAlertDialog.Builder(this)
                .setMessage(
                        R.string.n212_10_get_printer_info_error_no_support)
                .setPositiveButton(
                        R.string.n7_18_ok,
                        null)
                .create();

        skipDialog = new CustomAlertDialog.Builder(this)
                .setMessage(R.string.n212_6_skip_regist_printer_msg)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Opens the setup screen with request code 1. It is marked as coming from
                        // a setup SSID, so the result goes through onActivityResult.
                        Intent setupIntent = createForwardIntent(SearchActivity.this.getIntent());
                        setupIntent.setClass(SearchActivity.this, IJPrinterSetupActivity.class);

                        SetupExtras setupExtras = BaseActivity.getSetupParams(setupIntent);
                        setupExtras.fromSetupSsid = true;

                        BaseActivity.putSetupParams(setupIntent, setupExtras);

                        startActivityForResult(setupIntent, 1);
                    }
                }).create();

        cancelingDialog = new WaitDialog(this);
        cancelingDialog.setMessage(
                getString(R.string.n30_1_canceling));
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // The close counters are counted only when the activity is really finishing, not when it
        // is recreated. The commit is skipped when neither counter was added.
        if (isFinishing()) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();

            if (!printerSelected) {
                tracker.countUp("PNoSelectOnCloseView");
            }

            if (!searchPerformed) {
                tracker.countUp("PNoSearchOnCloseView");
            }

            if (!printerSelected || !searchPerformed) {
                tracker.commit();
            }
        }

        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        // Counts one screen view per refresh and classifies the connection in conType bits: 0x8
        // for a connected Wi-Fi Direct link, 0x2 for connected Wi-Fi, and 0x4 for an SSID starting
        // with an AP prefix.
        if (refreshList) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.countUp("ShowPSelect");

            ConnectivityManager connectivityManager =
                    (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

            byte conType = 0x0;

            WifiDirectManager wifiDirect = wifiDirectManager;
            boolean wfdEnabled = wifiDirect != null && wifiDirect.connected;
            if (wfdEnabled) {
                conType |= 0x8;
            }

            NetworkInfo networkInfo =
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                conType |= 0x2;
                String ssid = NetworkUtil.getSsid(this);
                if (ssid != null) {
                    // Only checked when Wi-Fi is connected and an SSID can be read. The first
                    // matching prefix sets 0x4.
                    for (String limitedSsid : DeviceInfo.apSsidPrefixes) {
                        if (ssid.startsWith(limitedSsid)) {
                            conType |= 0x4;
                            break;
                        }
                    }
                }
            }

            // 0xe covers all three bits. With none set, the connection counts as mobile. For
            // example, Wi-Fi on an AP-prefixed SSID gives 0x6, which counts PSelectAP and not
            // PSelectWifi. Wi-Fi Direct plus plain Wi-Fi gives 0xa, which counts PSelectDirect and
            // PSelectWifi.
            if ((conType & 0xe) == 0x0) {
                tracker.countUp("PSelectMobile");
            } else {
                if ((conType & 0x8) > 0x0) {
                    tracker.countUp("PSelectDirect");
                }

                if ((conType & 0x4) > 0x0) {
                    tracker.countUp("PSelectAP");
                } else if ((conType & 0x2) > 0x0) {
                    tracker.countUp("PSelectWifi");
                }
            }

            tracker.commit();

            refreshList = false;
        }

        super.onPause();

        // The interrupt ends the search loop's sleep, which stops the tasks and releases the
        // "search" lock. Clearing the field makes late found-printer messages be ignored.
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }
        // Interrupting the info thread makes it flag cancelRequested. Its message is still dropped
        // while the activity is not in the foreground.
        if (printerInfoThread != null) {
            printerInfoThread.interrupt();
            printerInfoThread = null;
        }
        ConnectionMonitor.stop();

        // The monitor thread is told to stop under monitor.lock. onResume checks the same lock
        // before starting a new one.
        if (ssidMonitor != null) {
            SsidMonitor monitor = ssidMonitor;
            synchronized (monitor.lock) {
                if (monitor.monitorThread != null) {
                    monitor.monitorThread.running = false;
                }
            }
        }

        // Every dialog still showing is closed so none outlives the pause. Dismissing
        // detectingDialog also refreshes the list.
        if (guideDialog != null) {
            if (guideDialog.isShowing()) {
                guideDialog.dismiss();
            }
        }
        if (detectingDialog != null) {
            if (detectingDialog.isShowing()) {
                detectingDialog.dismiss();
            }
        }
        if (infoProgressDialog != null) {
            if (infoProgressDialog.isShowing()) {
                infoProgressDialog.cancel();
                infoProgressDialog.dismiss();
            }
        }
        if (reconnectDialog != null) {
            if (reconnectDialog.isShowing()) {
                reconnectDialog.dismiss();
            }
        }
        if (retryDialog != null) {
            if (retryDialog.isShowing()) {
                retryDialog.dismiss();
            }
        }
        if (noSupportDialog != null) {
            if (noSupportDialog.isShowing()) {
                noSupportDialog.dismiss();
            }
        }
        if (skipDialog != null) {
            if (skipDialog.isShowing()) {
                skipDialog.dismiss();
            }
        }
        if (renameDialog != null) {
            if (renameDialog.isShowing()) {
                renameDialog.dismiss();
            }
        }
        if (trimmingDialog != null) {
            if (trimmingDialog.isShowing()) {
                trimmingDialog.dismiss();
            }
        }
        if (cancelingDialog != null) {
            if (cancelingDialog.isShowing()) {
                cancelingDialog.dismiss();
            }
        }

        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The names are reported only when this visit found more than the tracker's stored
        // maximum. Count and names are reset on every pause.
        if (tracker.getMaxPrinters() < printerCount) {
            tracker.setCount("PSelectMaxPrinters", printerCount);

            // lastIndex drops the trailing ".". For example, "A.B." gives "A.B". A buffer shorter
            // than two characters is skipped.
            int lastIndex = printerNames.length() - 1;
            if (0 < lastIndex) {
                try {
                    tracker.setList("PSelectMaxPrinterList",
                            printerNames.substring(0, lastIndex));
                } catch (StringIndexOutOfBoundsException exp) {
                    exp.toString();
                }
            }

            tracker.commit();
        }

        // Reset on every pause, so each visit reports only the printers found since the last
        // resume.
        printerCount = 0;
        printerNames.setLength(0);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // Started before the early return, so connection monitoring also runs while the setup
        // screen is pending.
        ConnectionMonitor.start(this);

        if (launchedForSetup) {
            return ;
        }

        printerAdapter = new PrinterListAdapter(this);

        ListView listView = (ListView) findViewById(R.id.search_printer_list);
        listView.setAdapter(printerAdapter);
        // Single choice mode. Each click is handled at once, and nothing is kept as a selection.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id) {
                        // Checks whether the printer is registered before checking its type, so
                        // any printer already in the database stops here with a message.
                        final Printer printer = foundPrinters.get(position);

                        // Already registered printer.
                        if (registeredPrinters.contains(printer)) {
                            new CustomAlertDialog.Builder(SearchActivity.this)
                                    .setMessage(R.string.n106_8_printer_already_registed)
                                    .setPositiveButton(R.string.n7_18_ok, null)
                                    .show();
                        } else if (printer instanceof IjPrinter) {
                            IjPrinter bonjourPrinter = (IjPrinter)printer;

                            Message message = messageHandler.obtainMessage();
                            Bundle data = new Bundle();

                            // An IjPrinter that is not type 2 and lacks IVEC support goes straight
                            // to messenger 9, the unsupported dialog. Type 2 printers skip this
                            // check.
                            if (bonjourPrinter.connectionType != 2 && !isIvecSupported(bonjourPrinter)) {
                                String codeSuffix = (bonjourPrinter.connectionType == 2
                                        ? bonjourPrinter.nickname
                                        : AnalyticsTracker.getTrackingName(bonjourPrinter));

                                AnalyticsTracker.getInstance()
                                        .countUp("PSelectGetInfoNotSupport", codeSuffix, 1)
                                        .commit();
                                data.putInt("messenger", 9);
                            }
                            // Printer information was already obtained.
                            else if (bonjourPrinter.hasPrinterInfo() && bonjourPrinter.printerInfoStatus != -1) {
                                // With information already fetched and a status other than -1, the
                                // printer skips connecting and goes to messenger 6 (trimming or
                                // rename). Otherwise messenger 4 connects first.
                                data.putInt("messenger", 6);
                            } else {
                                AnalyticsTracker.getInstance().countUp("PSelectNum").commit();
                                data.putInt("messenger", 4);
                            }

                            message.setData(data);
                            message.obj = printer;
                            messageHandler.sendMessage(message);
                        } else if (printer instanceof IcpPrinter) {
                            // An IcpPrinter skips the information fetch. When trimming is
                            // required, it always gets the confirmation dialog, because no
                            // TrimmingChecker test is made for it.
                            printerSelected = true;

                            if (trimmingRequired) {
                                trimmingDialog = createTrimmingDialog(printer);
                                trimmingDialog.show();
                            } else {
                                renameDialog = createRenameDialog(printer);
                                renameDialog.show();
                            }
                        } else {
                            // Guide to the other application that handles this printer.
                            PackageManager packageManager = getPackageManager();
                            try {
                                packageManager.getPackageInfo("jp.co.fenrovex.oip.android.opal", 1);
                                new CustomAlertDialog.Builder(SearchActivity.this)
                                        .setMessage(R.string.n107_1_move_oip_app)
                                        .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AnalyticsTracker tracker = AnalyticsTracker.getInstance();

                                                String codeSuffix = AnalyticsTracker.getTrackingName(printer);
                                                tracker.countUp("OIPApp", codeSuffix, 1).commit();

                                                Intent intent = new Intent();
                                                intent.setClassName(
                                                        "jp.co.fenrovex.oip.android.opal",
                                                        "jp.co.fenrovex.oip.android.opal.ui.activity.MainActivity"
                                                );
                                                // Extras sent to the other app's main activity: a
                                                // version, a command and this package's name.
                                                intent.putExtra("version", 100);
                                                intent.putExtra("Command", "app_guide");
                                                intent.putExtra("SourcePackage", getPackageName());

                                                startExternalActivity(intent);
                                            }
                                        })
                                        .setNegativeButton(R.string.n69_29_no, null)
                                        .show();
                            } catch (PackageManager.NameNotFoundException exp) {
                                final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id=jp.co.fenrovex.oip.android.opal"));
                                // The install offer is shown only if some activity can open the
                                // store intent. Otherwise a plain message is shown.
                                if (packageManager.queryIntentActivities(marketIntent, 0).size() > 0) {
                                    new CustomAlertDialog.Builder(SearchActivity.this)
                                            .setMessage(R.string.n107_2_install_oip_app)
                                            .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AnalyticsTracker.getInstance()
                                                            .countUp("OIPNoApp", AnalyticsTracker.getTrackingName(printer), 1)
                                                            .commit();
                                                    try {
                                                        startExternalActivity(marketIntent);
                                                    } catch (ActivityNotFoundException notFound) {
                                                        new CustomAlertDialog.Builder(SearchActivity.this)
                                                                .setMessage(R.string.n22_22_msg_cant_open_app)
                                                                .setPositiveButton(R.string.n7_18_ok, null)
                                                                .show();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(R.string.n69_29_no, null)
                                            .show();
                                } else {
                                    ConnectDialogFactory.createMessageDialog(SearchActivity.this,
                                            getString(R.string.n22_15_msg_no_share)).show();
                                }
                            }
                        }
                    }

                }
        );

        ((TextView) findViewById(R.id.search_message)).setText("");

        final TextView ssidView = (TextView) findViewById(R.id.search_connected_ssid);

        final String ssidPrefix = getString(R.string.n67_12_ssid) + " ";
        final String ssidNone = ssidPrefix + getString(R.string.n106_10_no_ssid);
        // The listener shows the SSID when one is known. With no SSID, it shows the no-SSID text,
        // and the state picks the icon.
        ssidMonitor = new SsidMonitor(
                this,
                handler,
                new SsidMonitor.SsidListener() {
                    @Override
                    public void onSsidChanged(int state, String ssid) {
                        if (ssid != null) {
                            ssidView.setText(ssidPrefix + ssid);
                            ssidView.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.id1002_01, 0, 0, 0);
                        } else {
                            ssidView.setText(ssidNone);
                            if (state == 1) {
                                ssidView.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.id1002_01, 0, 0, 0);
                            } else {
                                ssidView.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.id1002_01_2, 0, 0, 0);
                            }
                        }
                    }
                }
        );

        // A monitor thread is started only when none exists or the old one has stopped. The check
        // and the start happen under monitor.lock.
        SsidMonitor monitor = ssidMonitor;
        synchronized (monitor.lock) {
            if (monitor.monitorThread == null || !SsidMonitor.MonitorThread.isRunning(monitor.monitorThread)) {
                monitor.monitorThread = monitor.new MonitorThread((byte) 0);
                monitor.monitorThread.start();
            }
        }

        ssidView.setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View v) {
                // Does nothing when no Wi-Fi settings intent is available.
                Intent intent = WifiSettings.getSettingsIntent(SearchActivity.this);
                if (intent != null)
                {
                    SearchActivity.this.startActivity(intent);
                }
            }
        });

        ImageView imgView = (ImageView) findViewById(R.id.research);
        imgView.setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().countUp("PSelectResearch");
                String ssid = ConnectionChecker.getSsid(SearchActivity.this);
                // On a setup SSID, the skip dialog is offered and nothing else happens. The
                // counter is committed only on this path.
                if (SetupUtil.isSetupSsid(ssid))
                {
                    AnalyticsTracker.getInstance().countUp("PSelectSetupSSID", ssid, 1).commit();
                    skipDialog.show();
                    return;
                }
                // Re-search does not start a new search. It re-shows detectingDialog: after a
                // search finishes, that is the self-closing dialog, whose dismissal shows whatever
                // the running search has found so far.
                if (detectingDialog.isShowing()) {
                    detectingDialog.dismiss();
                }
                detectingDialog.show();
            }
        });

        imgView = (ImageView) findViewById(R.id.guide_search);
        imgView.setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().countUp("PSelectShowFAQ").commit();
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                }
                guideDialog.show();
            }
        });

        LinearLayout button =
                (LinearLayout) findViewById(R.id.button_setup_printer);
        TextView tv =
                (TextView) button.findViewById(R.id.text);
        tv.setText(R.string.n212_2_printer_network_setting_title);

        button.setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(final View v) {
                AnalyticsTracker.getInstance().countUp("PSelectSetup").commit();

                // Opens the setup screen with request code 1 and fromSetupSsid false. A successful
                // result triggers a pending search on the next resume.
                Intent setup_intent = createForwardIntent(getIntent());
                setup_intent.setClass(SearchActivity.this, IJPrinterSetupActivity.class);

                SetupExtras setupExtras = BaseActivity.getSetupParams(setup_intent);
                setupExtras.fromSetupSsid = false;
                BaseActivity.putSetupParams(setup_intent, setupExtras);

                startActivityForResult(setup_intent, 1);
            }
        });

        // The printer search starts here.
        foundPrinters.clear();
        // Read from the database on the main thread on each resume, so printers registered
        // elsewhere are recognised.
        registeredPrinters = new PrinterDatabase(this).getRegisteredPrinters();

        // Passed to showNoWifiDialog. When invoked, it finishes the activity.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        if (!ConnectionChecker.isWifiConnected(this))
        {
            showNoWifiDialog(clickListener, null);
        }
        else
        {
            boolean isSetupSsid = false;

            String ssid = ConnectionChecker.getSsid(this);
            // On a setup SSID, the skip dialog is shown and no search starts on this resume.
            if (SetupUtil.isSetupSsid(ssid))
            {
                AnalyticsTracker.getInstance().countUp("PSelectSetupSSID", ssid, 1).commit();
                skipDialog.show();
                isSetupSsid = true;
            }

            if (!isSetupSsid)
            {
                if (detectingDialog.isShowing())
                {
                    detectingDialog.dismiss();
                }

                // A fresh dialog with no auto close. It stays up until onSearchFinished dismisses
                // it, the user cancels or onPause closes it.
                detectingDialog = createDetectingDialog(0);
                detectingDialog.show();

                // Starts at most one thread per resume. onPause clears the field, so the next
                // resume starts another.
                if (searchThread == null)
                {
                    printerSearcher = new PrinterSearcher(pendingSearch, wifiDirectManager);

                    searchThread = new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                            // isForeground is checked again on the new thread. If the activity has
                            // already paused, the thread exits without taking any lock.
                            if (!isForeground)
                            {
                                return;
                            }

                            // The "search" lock is taken under searchLock together with
                            // searchRunning. If the wait is interrupted, the thread ends with
                            // searchRunning still false and nothing to release.
                            synchronized (searchLock)
                            {
                                try
                                {
                                    NetworkAccessLock.acquire("search");
                                }
                                catch (InterruptedException ce)
                                {
                                    return;
                                }

                                searchRunning = true;
                            }

                            PrinterSearcher searcher = printerSearcher;
                            PrinterSearcher.SearchListener callback = searchListener;
                            // A searcher without tasks is treated as an error.
                            if (searcher.tasks.size() == 0)
                            {
                                throw new IllegalStateException();
                            }

                            // Only one search may run at a time.
                            boolean started;
                            // PrinterSearcher.searching is a class-wide flag, so only one search
                            // loop runs in the process. If another loop holds it, this thread
                            // skips straight to releasing its lock.
                            synchronized (PrinterSearcher.class)
                            {
                                started = !PrinterSearcher.searching;
                                if (started)
                                {
                                    PrinterSearcher.searching = true;
                                }
                            }

                            if (started)
                            {
                                for (PrinterSearcher.SearchTask task : searcher.tasks)
                                {
                                    // Each task's callback is wrapped around searchListener, and
                                    // the task is started once before the loop begins.
                                    task.callback = new PrinterSearcher$SearchTask$1(task, callback);
                                    task.startSearch();
                                }

                                ConnectionWatcher connectionWatch = null;
                                if (searcher.watchConnection)
                                {
                                    connectionWatch = new ConnectionWatcher(searcher.watchTarget);
                                }

                                boolean isConnected = false;
                                // The loop ends only on an interrupt, such as from onPause. Each
                                // pass sleeps one interval, restarts stopped tasks and calls
                                // update. isConnected is ORed, so once any task reports connected
                                // it stays true.
                                while (true)
                                {
                                    try
                                    {
                                        Thread.sleep(searcher.interval);
                                    }
                                    catch (InterruptedException ce)
                                    {
                                        break;
                                    }

                                    for (PrinterSearcher.SearchTask task : searcher.tasks)
                                    {
                                        isConnected |= task.connected;

                                        if (!task.running)
                                        {
                                            task.startSearch();
                                        }
                                    }

                                    searcher.update(connectionWatch, isConnected, callback);
                                }

                                // Catching the interrupt cleared the flag, so it is set again
                                // before the tasks are stopped and the class-wide flag is cleared.
                                Thread.currentThread().interrupt();
                                for (PrinterSearcher.SearchTask task : searcher.tasks)
                                {
                                    task.searcher.stopSearch();
                                }

                                synchronized (PrinterSearcher.class)
                                {
                                    PrinterSearcher.searching = false;
                                }
                            }

                            // searchRunning is cleared together with the release, so a Wi-Fi
                            // Direct thread checking under searchLock will not take the lock back.
                            synchronized (searchLock)
                            {
                                NetworkAccessLock.release("search");

                                searchRunning = false;
                            }
                        }
                    });
                    searchThread.start();
                }
            }
        }
    }

    /**
     * MessageHandler.
     * <p>
     * Handles the messages of the printer search and of getting printer information.
     *
     */
    static final class MessageHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed activity alive.
         */
        private final WeakReference<SearchActivity> activityRef;

        MessageHandler(SearchActivity activity) {
            this.activityRef = new WeakReference<SearchActivity>(activity);
        }

        /**
         * Handle the messages from the printer.
         *
         * @param msg message from the printer
         */
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the activity is gone or out of the foreground, so outcomes
            // that arrive while it is paused are lost.
            final SearchActivity activity = activityRef.get();
            if (activity == null || !activity.isForeground) {
                return;
            }

            // Codes: 2 adds a found printer, 4 connects, 5 fetches information, 6 moves to
            // trimming or rename, 7 shows the reconnect dialog, 8 shows the retry dialog, 9 shows
            // the unsupported dialog, and 10 shows the canceling dialog.
            int messenger = msg.getData().getInt("messenger");
            final Printer printer = (Printer) msg.obj;

            switch(messenger) {
                case 2:
                    // Found printers are accepted only while a search thread is recorded.
                    if (activity.searchThread != null) {
                        if (printer == null) {
                            throw new IllegalArgumentException("printer cannot be null");
                        }

                        boolean shouldAdd = true;

                        // Checking duplicate
                        if (activity.foundPrinters.contains(printer)) {
                            shouldAdd = false;
                        } else {
                            IjPrinter iPrinter = IjPrinter.fromPrinter(printer);
                            if (iPrinter != null && iPrinter.connectionType == 2) {
                                // Skip a Wi-Fi Direct printer that is already connected.
                                String SSID = ConnectionChecker.getWifiDirectSsid(activity);
                                if (SSID != null && SSID.equalsIgnoreCase(iPrinter.ssid)) {
                                    shouldAdd = false;
                                    WifiDirectManager wifiDirect = activity.wifiDirectManager;
                                    if (wifiDirect != null) {
                                        wifiDirect.connect(iPrinter.ssid, activity.handler, null);
                                    }
                                }
                            }
                        }

                        // The connection type is set to 1 when isApConnection is true and to 0
                        // otherwise. An IjPrinter already of type 2 keeps that type.
                        if (shouldAdd) {
                            if (printer instanceof IcpPrinter) {
                                IcpPrinter icpPrinter = (IcpPrinter)printer;
                                if (icpPrinter.isApConnection(activity)) {
                                    icpPrinter.connectionType = 1;
                                } else {
                                    icpPrinter.connectionType = 0;
                                }
                            } else if (printer instanceof IjPrinter) {
                                IjPrinter bonjourPrinter = (IjPrinter)printer;
                                if (bonjourPrinter.connectionType != 2) {
                                    if (bonjourPrinter.isApConnection(activity)) {
                                        bonjourPrinter.connectionType = 1;
                                    } else {
                                        bonjourPrinter.connectionType = 0;
                                    }
                                }
                            }

                            activity.foundPrinters.add(printer);
                            activity.searchPerformed = true;

                            // For example, a type 2 printer named "X" adds "X." to printerNames. A
                            // printer whose tracking name is "None" is listed but not counted.
                            String codeSuffix;
                            if ((printer instanceof IjPrinter)
                                    && ((IjPrinter)printer).connectionType == 2) {
                                codeSuffix = ((IjPrinter)printer).nickname;
                            } else {
                                codeSuffix = AnalyticsTracker.getTrackingName(printer);
                            }

                            if (!"None".equals(codeSuffix)) {
                                activity.printerNames.append(codeSuffix).append(".");
                                activity.printerCount++;
                            }
                        }
                    }
                    return;
                case 4:
                    {
                        final IjPrinter ijPrinter = (IjPrinter)printer;

                        // Any earlier cancel is forgotten, so the new attempt's messages are
                        // handled.
                        activity.cancelRequested = false;

                        // For types other than 2, the progress dialog shows now. Type 2 shows it
                        // in messenger 5, after the Wi-Fi Direct connect.
                        if (ijPrinter.connectionType != 2
                                && !activity.infoProgressDialog.isShowing()) {
                            activity.infoProgressDialog.show();
                        }

                        if (ijPrinter.connectionType != 2) {
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(
                                            Process.THREAD_PRIORITY_BACKGROUND);

                                    AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                                    // connect runs off the main thread with this device's local
                                    // IP. A nonzero result is tracked as error 1/002 and leads to
                                    // messenger 7; zero leads to messenger 5.
                                    int ret = ijPrinter.connect(NetworkUtil.getLocalIpAddress(activity));
                                    int messenger = 5;
                                    if (ret != 0) {
                                        String errorCode = ErrorCode.build("1", "002");
                                        tracker.countUp(
                                                ijPrinter.protocol == 0
                                                        ? "GetPrinterInfoErrorBJNP"
                                                        : "GetPrinterInfoErrorCHMP",
                                                errorCode,
                                                1);

                                        tracker.countUp(
                                                "PSelectGetInfoIpErr",
                                                AnalyticsTracker.getTrackingName(ijPrinter),
                                                1);
                                        tracker.commit();

                                        messenger = 7;
                                    }

                                    Message message = activity.messageHandler.obtainMessage();
                                    Bundle data = new Bundle();
                                    data.putInt("messenger", messenger);
                                    message.setData(data);
                                    message.obj = ijPrinter;
                                    activity.messageHandler.sendMessage(message);
                                }
                            })).start();

                            break;
                        }

                        // For type 2, onConnectStart releases the "search" lock for the connect.
                        // onConnected takes it back on a new thread, but only while the search is
                        // still running.
                        activity.connectWifiDirect(ijPrinter, new WifiDirectActivity.ConnectCallback() {
                            @Override
                            public void onConnectStart() {
                                synchronized (activity.searchLock) {
                                    NetworkAccessLock.release("search");
                                }
                            }

                            @Override
                            public void onConnected(final IjPrinter updatedPrinter, final boolean interrupted) {
                                (new Thread(new Runnable() {
                                    /** {@inheritDoc} */
                                    @Override
                                    public void run() {
                                        synchronized (activity.searchLock)
                                        {
                                            if (!activity.searchRunning)
                                            {
                                                return;
                                            }

                                            try
                                            {
                                                NetworkAccessLock.acquire("search");
                                            }
                                            catch (InterruptedException ce) { }
                                        }

                                        // An interrupted connect sets cancelRequested, so the
                                        // following 5 or 7 message is swallowed. The error is
                                        // tracked only when not interrupted.
                                        activity.cancelRequested = interrupted;

                                        IjPrinter presentPrinter = ijPrinter;
                                        int messenger;
                                        if (updatedPrinter == null) {
                                            if (!interrupted) {
                                                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                                                String errorCode = ErrorCode.build("1", "002");
                                                tracker.countUp(
                                                        ijPrinter.protocol == 0
                                                                ? "GetPrinterInfoErrorBJNP"
                                                                : "GetPrinterInfoErrorCHMP",
                                                        errorCode,
                                                        1);

                                                tracker.countUp(
                                                        "PSelectGetInfoIpErr",
                                                        ijPrinter.nickname,
                                                        1);
                                                tracker.commit();
                                            }
                                            messenger = 7;
                                        } else {
                                            messenger = 5;
                                            // The printer returned by the connect replaces the
                                            // original, is marked type 2 and is the one passed on
                                            // for the fetch.
                                            updatedPrinter.connectionType = 2;
                                            presentPrinter = updatedPrinter;
                                        }

                                        Message message = activity.messageHandler.obtainMessage();
                                        Bundle data = new Bundle();
                                        data.putInt("messenger", messenger);
                                        message.setData(data);
                                        message.obj = presentPrinter;
                                        activity.messageHandler.sendMessage(message);
                                    }
                                })).start();
                            }
                        }, false, false);
                    }
                    break;
                case 5:
                    {
                        // Same cancel guard as messengers 6 to 9: clear the flag, close
                        // cancelingDialog and stop this flow.
                        if (activity.cancelRequested) {
                            activity.cancelRequested = false;
                            if (activity.cancelingDialog.isShowing()) {
                                activity.cancelingDialog.dismiss();
                            }
                            break;
                        }

                        if (((IjPrinter)printer).connectionType == 2
                                && !activity.infoProgressDialog.isShowing()) {
                            activity.infoProgressDialog.show();
                        }

                        final IjPrinter ijPrinter = (IjPrinter)printer;
                        // The thread is stored, so the cancel button and onPause can interrupt it.
                        activity.printerInfoThread = new Thread(new Runnable() {
                            /** {@inheritDoc} */
                            @Override
                            public void run() {
                                int messenger = 7;
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                                final boolean isWfd = (ijPrinter.connectionType == 2);

                                // For type 2, the shared "search" hold is released. If the search
                                // has stopped, the thread exits without sending any message.
                                // Otherwise it takes the exclusive Wi-Fi Direct lock for the
                                // fetch.
                                if (isWfd) {
                                    synchronized (activity.searchLock) {
                                        NetworkAccessLock.release("search");

                                        if (!activity.searchRunning) {
                                            return;
                                        }

                                        try {
                                            NetworkAccessLock.acquireExclusive("get_capabilities_via_wifi_direct");
                                        } catch (InterruptedException interrupt) {
                                            return;
                                        }
                                    }
                                }

                                final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                                final String printerName = AnalyticsTracker.getTrackingName(ijPrinter);

                                PrinterInfoFetcher.Result result = fetchPrinterInfo(ijPrinter, tracker);

                                int resultId = result.code;
                                // A fetch result of -5 leads to messenger 8. Any other nonzero
                                // result keeps the default 7. Zero goes on to fetch capabilities.
                                if (resultId == -5) {
                                    messenger = 8;
                                    tracker.countUp("PSelectGetInfoBusy", printerName, 1).commit();
                                } else if (resultId != 0) {
                                    tracker.countUp("PSelectGetInfoIpErr", printerName, 1).commit();
                                } else {
                                    String categoryCode;
                                    String detailCode = null;

                                    // resultId now holds the fetchCapabilities result, which the
                                    // code below reads.
                                    resultId = ijPrinter.fetchCapabilities();

                                    // Map the result code for tracking the result.
                                    if (!ijPrinter.hasCapability(1)) {
                                        categoryCode = "9";
                                    } else if (!ijPrinter.hasCapability(2)) {
                                        categoryCode = "A";
                                    } else if (!ijPrinter.hasCapability(4)) {
                                        categoryCode = "B";
                                    } else if (!ijPrinter.hasCapability(8)) {
                                        categoryCode = "C";
                                    } else if (!ijPrinter.hasCapability(16)) {
                                        categoryCode = "3";
                                    } else {
                                        categoryCode = null;
                                    }

                                    // Only a missing bit on an uninterrupted thread maps the
                                    // result. When all bits are present, detailCode stays null and
                                    // nothing is tracked.
                                    if (categoryCode != null && !Thread.currentThread().isInterrupted()) {
                                        switch (resultId) {
                                            case -5:
                                                detailCode = "004";
                                                break;
                                            case -4:
                                                detailCode = "003";
                                                break;
                                            case -3:
                                                detailCode = "002";
                                                break;
                                            case -2:
                                            case -1:
                                                detailCode = "001";
                                                break;
                                            case 0:
                                                break;
                                            default:
                                                throw new IllegalArgumentException("unknown result was given:" + resultId);
                                        }
                                    }

                                    if (categoryCode != null && detailCode != null) {
                                        String errorCode = ErrorCode.build(categoryCode, detailCode);
                                        tracker.countUp(ijPrinter.protocol == 0
                                                ? "GetPrinterInfoErrorBJNP"
                                                : "GetPrinterInfoErrorCHMP",
                                                errorCode,
                                                1);
                                    }

                                    // A capability result of -5 leads to messenger 9. Another
                                    // nonzero result keeps 7. Zero leads to 6, initialises the
                                    // media and print settings, and attaches the device info when
                                    // some was returned.
                                    if (resultId == -5) {
                                        // Information not supported.
                                        messenger = 9;
                                        tracker.countUp("PSelectGetInfoNotSupport", printerName, 1).commit();
                                    } else if (resultId != 0) {
                                        tracker.countUp("PSelectGetInfoCapErr", printerName, 1).commit();
                                    } else {
                                        // Getting information was successful.
                                        messenger = 6;
                                        tracker.countUp("PSelectGetInfoOK", printerName, 1).commit();

                                        ijPrinter.initMediaSettings();
                                        ijPrinter.initPrintSettings();

                                        if (result.info != null) {
                                            new StringBuilder("MAC addresses...\n    wired     : ").append(result.info.macAddressWired)
                                                    .append("\n    wireless  : ").append(result.info.macAddressWireless)
                                                    .append("\n    AP mode   : ").append(result.info.macAddressAPmode)
                                                    .append("\n    WFD       : ").append(result.info.macAddressWFD)
                                                    .append("\n    bluetooth : ").append(result.info.bluetoothAddress);

                                            ijPrinter.setDeviceInfo(result.info);
                                        }
                                    }
                                }

                                // An interrupt from cancel or onPause sets cancelRequested, so the
                                // outcome message below is swallowed.
                                if (Thread.currentThread().isInterrupted()) {
                                    activity.cancelRequested = true;
                                }

                                // The exclusive lock is released, and "search" is taken back only
                                // if the search is still running. An interrupt during that wait
                                // re-sets the flag.
                                if (isWfd) {
                                    synchronized (activity.searchLock) {
                                        NetworkAccessLock.releaseExclusive("get_capabilities_via_wifi_direct");

                                        if (activity.searchRunning) {
                                            try {
                                                NetworkAccessLock.acquire("search");
                                            } catch (InterruptedException e) {
                                                Thread.currentThread().interrupt();
                                            }
                                        }
                                    }
                                }

                                Message message = activity.messageHandler.obtainMessage();
                                Bundle data = new Bundle();
                                data.putInt("messenger", messenger);

                                message.setData(data);
                                message.obj = ijPrinter;

                                activity.messageHandler.sendMessage(message);
                            }
                        });
                        activity.printerInfoThread.start();
                    }
                    break;
                case 6:
                    if (activity.cancelRequested) {
                        activity.cancelRequested = false;
                        if (activity.cancelingDialog.isShowing()) {
                            activity.cancelingDialog.dismiss();
                        }
                        break;
                    }

                    if (activity.infoProgressDialog.isShowing()) {
                        activity.infoProgressDialog.dismiss();
                    }

                    // Reaching this step marks a printer as selected for onDestroy's tracking.
                    activity.printerSelected = true;

                    // When trimming is required, the chosen printer must support the current
                    // printer's trimming mode to skip the confirmation. If no IjPrinter is
                    // current, trimmed stays false and the confirmation is shown.
                    if (activity.trimmingRequired) {
                        PrinterDatabase printerDatabase = new PrinterDatabase(activity);
                        Printer currentPrinter = printerDatabase.getCurrentPrinter();
                        boolean trimmed = false;

                        if (currentPrinter instanceof IjPrinter) {
                            IjPrinter bonjourPrinter = (IjPrinter) currentPrinter;
                            int trimmingMode = bonjourPrinter.settings.trimmingMode;
                            if (printer instanceof IjPrinter) {
                                trimmed = TrimmingChecker.isSupported(
                                        activity, (IjPrinter)printer, trimmingMode
                                );
                            }
                        }

                        if (!trimmed) {
                            activity.trimmingDialog = activity.createTrimmingDialog(printer);
                            activity.trimmingDialog.show();
                            break;
                        }
                    }

                    activity.renameDialog = activity.createRenameDialog(printer);
                    activity.renameDialog.show();
                    break;
                case 7:
                    {
                        if (activity.cancelRequested) {
                            activity.cancelRequested = false;
                            if (activity.cancelingDialog.isShowing()) {
                                activity.cancelingDialog.dismiss();
                            }
                            break;
                        }

                        if (activity.infoProgressDialog.isShowing()) {
                            activity.infoProgressDialog.dismiss();
                        }

                        final IjPrinter ijPrinter = (IjPrinter)printer;
                        // Retrying sends messenger 4 for the same printer, so the connect and
                        // fetch start over and PRegetNum is counted.
                        activity.reconnectDialog = new CustomAlertDialog.Builder(activity)
                                .setMessage(
                                        R.string.n212_8_get_printer_info_error_disconnect)
                                .setPositiveButton(
                                        R.string.n11_11_reget,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int which) {
                                                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                                                tracker.countUp("PRegetNum").commit();

                                                Message message =
                                                        activity.messageHandler.obtainMessage();
                                                Bundle data = new Bundle();
                                                data.putInt("messenger", 4);
                                                message.setData(data);
                                                message.obj = ijPrinter;
                                                activity.messageHandler.sendMessage(message);
                                            }
                                        }
                                )
                                .setNegativeButton(
                                        R.string.n6_3_cancel, null)
                                .create();

                        activity.reconnectDialog.show();
                    }
                    break;
                case 8:
                    {
                        if (activity.cancelRequested) {
                            activity.cancelRequested = false;
                            if (activity.cancelingDialog.isShowing()) {
                                activity.cancelingDialog.dismiss();
                            }
                            break;
                        }

                        if (activity.infoProgressDialog.isShowing()) {
                            activity.infoProgressDialog.dismiss();
                        }

                        final IjPrinter ijPrinter = (IjPrinter)printer;
                        // Same retry path as the reconnect dialog, with the failed-information
                        // message.
                        activity.retryDialog = new CustomAlertDialog.Builder(activity)
                                .setMessage(
                                        R.string.n11_10_error_failed_get_information)
                                .setPositiveButton(
                                        R.string.n11_11_reget,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int which) {
                                                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                                                tracker.countUp("PRegetNum").commit();

                                                Message message =
                                                        activity.messageHandler.obtainMessage();
                                                Bundle data = new Bundle();
                                                data.putInt("messenger", 4);
                                                message.setData(data);
                                                message.obj = ijPrinter;
                                                activity.messageHandler.sendMessage(message);
                                            }
                                        }
                                )
                                .setNegativeButton(
                                        R.string.n6_3_cancel, null)
                                .create();

                        activity.retryDialog.show();
                    }
                    break;
                case 9:
                    if (activity.cancelRequested) {
                        activity.cancelRequested = false;
                        if (activity.cancelingDialog.isShowing()) {
                            activity.cancelingDialog.dismiss();
                        }
                    } else {
                        if (activity.infoProgressDialog.isShowing()) {
                            activity.infoProgressDialog.dismiss();
                        }
                        activity.noSupportDialog.show();
                    }
                    return;
                case 10:
                    // Shows cancelingDialog only if cancelRequested is still set. If an outcome
                    // message queued before this one has already cleared it, nothing appears.
                    if (activity.cancelRequested) {
                        if (activity.infoProgressDialog.isShowing()) {
                            activity.infoProgressDialog.dismiss();
                        }

                        activity.cancelingDialog.show();
                    }
                break;
                default:
                    break;
            }
        }
    }

    /** Adapter class for printer list screen. */
    private static final class PrinterListAdapter extends BaseAdapter {

        /**
         * names and icons are parallel lists filled by the detecting dialog's dismiss listener, so
         * the same index describes one row.
         */
        private LayoutInflater inflater;

        /** Printer names. */
        ArrayList<String> names;

        /** Icon images. */
        ArrayList<Integer> icons;

        /**
         * constructor.
         *
         * @param context Context.
         */
        PrinterListAdapter(final Context context) {
            inflater = LayoutInflater.from(context);
            names = new ArrayList<String>();
            icons = new ArrayList<Integer>();
        }

        /** {@inheritDoc} */
        @Override
        public int getCount() {
            return names.size();
        }

        /** {@inheritDoc} */
        @Override
        public Object getItem(final int position) {
            // Returns the position itself. Callers map positions into foundPrinters.
            return position;
        }

        /** {@inheritDoc} */
        @Override
        public long getItemId(final int position) {
            return position;
        }

        /** {@inheritDoc} */
        @Override
        public View getView(
                final int position,
                final View convertView,
                final ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Rows are reused: a new row is inflated and given a ViewHolder only when convertView
            // is null.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_item_printer_search, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.printer_search_list_item_name);
                holder.iconView = (ImageView) view.findViewById(R.id.printer_search_list_item_image);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.nameView.setText(names.get(position));
            holder.iconView.setImageResource(icons.get(position));

            return view;
        }

        /** Holder of list views in the printer list. */
        private static final class ViewHolder {

            /** Text of printer name. */
            TextView nameView;

            /** Icon of printer type. */
            ImageView iconView;
        }
    }
}
