/*
 * Runs a printer search screen. Each time it resumes with Wi-Fi, or right after the setup activity
 * returns, it resets the list, starts a SearchThread and a 30-second timeout, and fills a ListView
 * as event codes 1, 2 and 3 reach handleSearchEvent. A SearchService is started and bound in
 * onCreate; onStop cancels the thread, the service's searches, the timeout and any Wi-Fi dialog.
 * With the auto-connect extra, the setup activity opens first and onResume does nothing until
 * onActivityResult clears autoConnect. registerPrinter saves and selects the chosen printer
 * through PrinterRegistry, records NfcHelper counters and finishes with RESULT_OK; otherwise the
 * result stays RESULT_CANCELED.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;
import printer.Printer;
import model.PrinterRegistry;
import icp.IcpPrinter;
import ij.IjPrinter;
import ij.IJPrinterSetupActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AlmUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ContextHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.DialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NfcHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NotificationType;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.SearchFilter;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.search.SearchService;

public class SearchActivity extends BaseActivity {

    static boolean scanEnabled = false;

    static Object lock = new Object();

    private final static int RESULT_SETUP_DIALOG = 1;

    String selectedName;

    /**
     * True between a start event (code 1) and an end event (code 3). Found-printer and end events
     * are ignored while it is false, and onResume sets it back to false before each search.
     */
    private boolean searching;

    private ListView printerList;

    /**
     * Passed to every SearchThread and also used to post searchTimeout. onResume enables it and
     * onStop disables it.
     */
    private SearchHandler searchHandler = new SearchHandler(this);

    private PrinterAdapter printerAdapter;

    private Intent serviceIntent = null;

    /**
     * Printers accepted in the current search. shouldAddPrinter checks membership with contains,
     * so a printer already listed is not added twice. It is cleared each time onResume starts a
     * search.
     */
    ArrayList foundPrinters = new ArrayList();

    SearchThread searchThread;

    Handler handler = new Handler();

    SearchService searchService;

    /**
     * Taken from the launch extra. While true, onResume builds no list and starts no search.
     * onActivityResult sets it to false for any request code.
     */
    private boolean autoConnect;

    /**
     * 0 normally, and 1 (the value of RESULT_SETUP_DIALOG) once the setup activity has returned.
     * At 1, onResume searches even without Wi-Fi instead of showing the Wi-Fi dialog; onStop
     * resets it to 0.
     */
    private int setupState;

    // / the printer setup state. true: printer setup done.
    boolean printerSetupDone = false;

    /******************************************************************************
     * Member variables for Printer Selection log
     *******************************************************************************/
    private StringBuffer foundPrinterNames;

    /**
     * Counts found printers whose log name is not "None". onStop sends and resets it only when it
     * exceeds AlmUtil.getMaxPrinterCount(); otherwise it keeps adding up across searches.
     */
    private int printerCount;

    /**
     * When true, the next onResume that passes its guard logs one printer-select view with the
     * network type, then clears the flag. It is set in onCreate when not auto-connecting, and
     * after a setup result that returned data.
     */
    private boolean pendingPSelectLog = false;

    /**
     * Registered printers, reloaded from PrinterRegistry each time onResume starts a search.
     */
    List printers;

    /**
     * Stays -1 until the setup activity returns data. registerPrinter maps 0, 1 and 2 to the
     * cableless AP, infrastructure and auto counters; any other value adds none.
     */
    private int printerSetupResult;

    /**
     * Dispatches search events by code: 1 starts accepting results, 2 adds one found printer, 3
     * ends the round. A null printer in code 2 throws only while searching is true.
     */
    private void handleSearchEvent(int what, Printer printer) {
        switch (what) {
        case 1:
            searching = true;
            break;
        case 2: {
            if (searching) {
                if (printer == null) {
                    throw new IllegalArgumentException(
                            "printer cannot be null");
                }
                // The printer's connection status is refreshed before it is stored and listed, so
                // the list shows the state at discovery time.
                if (shouldAddPrinter(printer)) {
                    updatePrinterConnection(printer);
                    foundPrinters.add(printer);
                    if (foundPrinters.size() != 0) {
                        ((TextView) findViewById(R.id.search_message))
                                .setText((getString(R.string.n203_9_printer_detecting))
                                        + "\n"
                                        + getString(R.string.n203_12_select_printer));
                    }

                    // Names reported as "None" are still listed but are not counted for the log.
                    // Each counted name is followed by a dot, so finding A then B builds "A.B.".
                    String name = AlmUtil.getFoundPrinterName(printer);
                    if (!"None".equals(name)) {
                        foundPrinterNames.append(name).append(".");
                        ++printerCount;
                    }

                    // 変換系後、プリンタ種別ごとのID1001-07/08/09_1.pngアイコンを利用。
                    int iconID = R.drawable.id1001_09_1;
                    // Printers that are neither IjPrinter nor IcpPrinter keep the default icon.
                    if (printer instanceof IjPrinter) {
                        iconID = R.drawable.id1001_07_1;
                    } else if (printer instanceof IcpPrinter) {
                        iconID = R.drawable.id1001_08_1;
                    }
                    // The row uses the printer's name. Once any printer is listed, the not-found
                    // message is hidden.
                    printerAdapter.addItem(printer.getName(), iconID);
                    printerAdapter.notifyDataSetChanged();
                    ((TextView) findViewById(R.id.search_misc_messages))
                            .setVisibility(View.GONE);
                }
            }
        }
            break;
        case 3:
            if (searching) {
                // Ending a round refreshes the SSID line, then starts a new SearchThread unless
                // one is still running, so listening goes on after each round.
                searching = false;

                // Update the SSID on the search screen.
                TextView ssidText = (TextView) findViewById(R.id.search_connected_ssid);
                String ssid = ContextHelper.getDisplaySsid(this);
                if (ssid != null) {
                    ssidText.setText(getString(R.string.n67_12_ssid) + " "
                            + ssid);
                } else {
                    ssidText.setText(getString(R.string.n67_12_ssid)
                            + " "
                            + getString(R.string.n106_10_no_ssid));
                }

                if (searchThread == null || !searchThread.running) {
                    // restart listen
                    searchThread = new SearchThread(this, searchHandler);
                    searchThread.start();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /*
     * Sets the window pixel format when attached.
     * 
     * @see android.app.Activity#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /*
     * on create activity.
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // Discard any saved instance state
        if (savedInstanceState != null) {
            // Emptying the bundle before super.onCreate leaves the framework nothing to restore
            // from it.
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        setTitleText(getString(R.string.n106_3_regist_printer));

        serviceIntent = new Intent(this, SearchService.class);

        // Starting the service as well as binding to it keeps it alive apart from this binding, so
        // onDestroy can unbind without stopping it.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        // Default result, so leaving without registering a printer reports cancel.
        setResult(RESULT_CANCELED);

        /******************************************************************************
         * Initialize log variables.
         *******************************************************************************/
        foundPrinterNames = new StringBuffer();
        printerCount = 0;
        printerSetupDone = false;
        printerSetupResult = -1;

        setupState = 0;
        autoConnect = getIntent().getBooleanExtra(
                "params.PARAMS_AUTO_CONNECT", false);
        // Auto-connect goes straight to setup. pendingPSelectLog stays false, so the view is
        // logged only after setup returns data.
        if (autoConnect) {
            Intent intent = new Intent(this, IJPrinterSetupActivity.class);
            intent.putExtra("params.PARAMS_AUTO_CONNECT", true);
            startActivityForResult(intent, RESULT_SETUP_DIALOG);
        } else {
            pendingPSelectLog = true;
        }

    }

    /**
     * Created when the activity is constructed, so it exists before onCreate binds with it and
     * onDestroy unbinds it.
     */
    private ServiceConnection serviceConnection = new SearchConnection(this);

    /**
     * Posted 30 seconds after each search starts in onResume, and removed in onStop.
     */
    private Runnable searchTimeout = new SearchTimeoutTask(this);

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than 0 and 1 return whatever the base class created.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        case 0: {
            dialog = DialogFactory.createNetworkErrorDialog(this,
                    (DialogInterface.OnDismissListener) null);
        }
            break;
        case 1: {
            dialog = new AlertDialogBuilder(this)
                    .setMessage(R.string.n69_6_failed_connect)
                    .setPositiveButton(R.string.n7_18_ok,
                            new RetryListener(this)).create();
        }
            break;
        default:
            break;
        }
        return dialog;
    }

    /*
     * on destroy activity.
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Only a real finish stops the service. A destroy that is not finishing unbinds but
        // leaves it started. Nulling the intent stops a second unbind or stop.
        if (serviceIntent != null) {
            unbindService(serviceConnection);
            if (isFinishing()) {
                stopService(serviceIntent);
            }
            serviceIntent = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /*
     * on stop activity.
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        // Clearing the state means that a later resume without Wi-Fi shows the Wi-Fi dialog again.
        setupState = 0;
        // Removing the timeout and disabling the handler first stops queued search messages from
        // reaching the UI after the screen is stopped.
        searchHandler.removeCallbacks(searchTimeout);
        searchHandler.disable();
        if (searchThread != null) {
            searchThread.cancel();
        }
        if (searchService != null) {
            searchService.cancelAll();
        }
        if (wifiDialog != null && wifiDialog.isShowing()) {
            wifiDialog.dismiss();
        }
        wifiDialog = null;

        // Send logger notifications
        if (AlmUtil.getMaxPrinterCount() < printerCount) {
            NfcHelper nfcHelper = new NfcHelper(this);
            nfcHelper.set(NotificationType.PSelectMaxPrinters,
                    printerCount);
            if (foundPrinterNames.length() > 0) {
                try {
                    nfcHelper.set(NotificationType.PSelectMaxPrinterList,
                            foundPrinterNames.toString());
                } catch (StringIndexOutOfBoundsException e) {
                    AppLog.error(e.toString());
                }
            }
            nfcHelper.commit();
            printerCount = 0;
            foundPrinterNames.setLength(0);
        }
    }

    /**
     * On activity result.
     * 
     * @param requestCode
     *            request code.
     * @param resultCode
     *            result code.
     * @param data
     *            intent data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result clears auto-connect so the following onResume builds the list and searches.
        autoConnect = false;
        switch (requestCode) {
        case RESULT_SETUP_DIALOG:
            setupState = 1;
            // A cancel or a result without data leaves printerSetupResult and pendingPSelectLog
            // unchanged, but setupState is still 1.
            if (resultCode == RESULT_OK && data != null) {
                /******************************************************************************
                 * Set printer setup result.
                 *******************************************************************************/
                printerSetupResult = data.getIntExtra(
                        "params.PARAMS_PRINTER_SETUP_RESULT", -1);
                /******************************************************************************
                 * Set printer setup done.
                 *******************************************************************************/
                printerSetupDone = (printerSetupResult != -1) ? true : false;
                pendingPSelectLog = true;
            }
            break;
        default:
            setupState = 0;
            break;
        }
    }

    /**
     * On resume activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so by the time onResume checks autoConnect the
        // setup activity's return has already cleared it.
        if (!shouldSkipResume() && !autoConnect) {
            if (pendingPSelectLog) {
                pendingPSelectLog = false;
                logPrinterSelectStats();
            }
            // A new adapter on every resume drops the rows from any earlier search.
            printerAdapter = new PrinterAdapter(this);
            printerList = (ListView) findViewById(R.id.search_printer_list);
            printerList.setAdapter(printerAdapter);
            printerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            printerList
                    .setOnItemClickListener(new PrinterItemClickListener(this));

            // With Wi-Fi off and setupState 0, the Wi-Fi dialog is shown and no search starts.
            // With setupState 1 (setup just returned), the search starts anyway.
            if (!ContextHelper.isWifiConnected(this) && setupState != RESULT_SETUP_DIALOG) {
                // Display SSID
                TextView ssidText = (TextView) findViewById(R.id.search_connected_ssid);
                ssidText.setText(getString(R.string.n67_12_ssid) + " "
                        + getString(R.string.n106_10_no_ssid));
                findViewById(R.id.search_progress_circle_area).setVisibility(
                        View.GONE);
                ((TextView) findViewById(R.id.search_misc_messages))
                        .setVisibility(View.GONE);

                // Any dialog still showing is dismissed before the replacement, so only one is on
                // screen.
                if ((wifiDialog != null) && (wifiDialog.isShowing())) {
                    wifiDialog.dismiss();
                }

                wifiDialog = DialogFactory.createWifiSettingsDialog(this, false, true, true);
                wifiDialog.show();
            } else {
                // Make the SSID field clickable and bind to listener
                TextView ssidText = (TextView) findViewById(R.id.search_connected_ssid);
                ssidText.setOnClickListener(new SsidClickListener(this));

                // Update the SSID on the search screen.
                String ssid = ContextHelper.getDisplaySsid(this);
                if (ssid != null) {
                    ssidText.setText(getString(R.string.n67_12_ssid) + " "
                            + ssid);
                } else {
                    ssidText.setText(getString(R.string.n67_12_ssid)
                            + " "
                            + getString(R.string.n106_10_no_ssid));
                }

                AppUtils.setupButton((LinearLayout) findViewById(R.id.button_setup_printer),
                        -1, R.drawable.id1001_04_1,
                        R.string.n54_5_printer_setup,
                        new SetupClickListener(this));

                // Results are ignored until the start event sets searching again.
                searching = false;
                searchHandler.enable();
                TextView txt = (TextView) findViewById(R.id.search_misc_messages);
                txt.setText(R.string.n106_4_printer_not_found);
                txt.setVisibility(View.VISIBLE);
                findViewById(R.id.search_progress_circle_area).setVisibility(
                        View.VISIBLE);
                foundPrinters.clear();
                PrinterRegistry printerRegistry = new PrinterRegistry(this);
                printers = printerRegistry.getAll();
                searchThread = new SearchThread(this, searchHandler);
                searchThread.start();
                // 30000 ms, that is 30 seconds after the thread starts.
                searchHandler.postDelayed(searchTimeout, 30000);
            }
        }
    }

    // Dialog asking the user to connect to a Wi-Fi network.
    private AlertDialog wifiDialog = null;

    /**
     * Request the cloud print application.
     * 
     * @param printer
     *            printer
     */
    private void launchOipApp(Printer printer) {
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // the catch then offers the store page instead of the launch prompt.
            packageManager.getPackageInfo("jp.co.fenrovex.oip.android.opal",
                    PackageManager.GET_ACTIVITIES);
            new AlertDialogBuilder(this)
                    .setMessage(R.string.n107_1_move_oip_app)
                    .setPositiveButton(R.string.n69_28_yes,
                            new LaunchOipListener(this, printer))
                    .setNegativeButton(R.string.n69_29_no, null).show();
        } catch (PackageManager.NameNotFoundException nnfe) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=jp.co.fenrovex.oip.android.opal"));
            // Checks that at least one activity can open the market URI before offering it; with
            // none, only a message is shown.
            List shareActivities = packageManager.queryIntentActivities(
                    marketIntent, 0);

            if (shareActivities.size() > 0) {
                new AlertDialogBuilder(
                        this)
                        .setMessage(R.string.n107_2_install_oip_app)
                        .setPositiveButton(R.string.n69_28_yes,
                                new InstallOipListener(this, printer,
                                        marketIntent))
                        .setNegativeButton(R.string.n69_29_no, null).show();
            } else {
                // no application can open the market link.
                DialogFactory.createMessageDialog(this,
                        getString(R.string.n22_15_msg_no_share)).show();
            }
        }
    }

    /**
     * Builds, without showing, an OK/Cancel dialog whose text field starts with the printer's
     * current name. RenameListener receives the printer and handles OK.
     */
    private AlertDialog createRenameDialog(final Printer printer) {
        AlertDialog dialog = new AlertDialogBuilder(this)
                .setMessage(R.string.n106_6_set_printer_name)
                .setPositiveButton(R.string.n7_18_ok,
                        new RenameListener(this, printer))
                .setNegativeButton(R.string.n6_3_cancel, null).create();

        // place editor view into custom view.
        View customView = LayoutInflater.from(this).inflate(
                R.layout.dialog_edit_printer_name, null);

        // initialize text view.
        ((EditText) customView.findViewById(R.id.printer_edit_name))
                .setText(printer.getName());

        // set custom view.
        dialog.setView(customView, 0, 0, 0, 0);

        return dialog;
    }

    /**
     * Adds one screen view plus one network counter from getNetworkFlags. For example, Wi-Fi on a
     * printer access point gives 0x6, so PSelectAP is added and PSelectWifi is not. Mobile only
     * (0x1) or no network (0) counts as PSelectMobile.
     */
    private void logPrinterSelectStats() {
        NfcHelper nfcHelper = new NfcHelper(this);
        nfcHelper.add(NotificationType.ShowPSelect, 1);
        byte netFlags = getNetworkFlags();
        if ((netFlags & (0x2 | 0x4 | 0x8)) == 0) {
            nfcHelper.add(NotificationType.PSelectMobile, 1);
        } else {
            // Direct is counted on its own, so a direct link together with Wi-Fi adds two network
            // counters.
            if ((netFlags & 0x8) > 0) {
                nfcHelper.add(NotificationType.PSelectDirect, 1);
            }
            if ((netFlags & 0x4) > 0) {
                nfcHelper.add(NotificationType.PSelectAP, 1);
            } else if ((netFlags & 0x2) > 0) {
                nfcHelper.add(NotificationType.PSelectWifi, 1);
            }
        }
        nfcHelper.commit();
    }

    // 発見されたプリンタをListに追加するか判定する。
    // 接続中のWi-Fi DirectのSSIDと一致するプリンタは追加しない。
    private boolean shouldAddPrinter(Printer printer) {
        // Returns true only for a printer not yet in foundPrinters that is not the Wi-Fi Direct
        // printer currently connected.
        boolean printerAdded = false;
        if (!foundPrinters.contains(printer)) {
            IjPrinter ijPrinter = IjPrinter.from(printer);
            if (ijPrinter != null) {
                // WifiDirect Connect Pirnter
                if (ijPrinter.getConnectionMode() == 2) {
                    String ssid = ContextHelper.getDirectSsid(this);
                    if (ssid != null
                            && ssid.equalsIgnoreCase(ijPrinter.getSsid())) {
                        // Instead of listing the connected direct printer, its SSID is passed to
                        // the search filter with the activity's handler, and false is returned.
                        SearchFilter searchFilter = getSearchFilter();
                        searchFilter.onDirectPrinterFound(ijPrinter.getSsid(),
                                handler, null);
                        return printerAdded;
                    }
                }
            }
            printerAdded = true;
        }
        return printerAdded;
    }

    /**
     * Determines which networks are active.
     * 
     * @return flags: 0x1 mobile, 0x2 Wi-Fi, 0x4 printer access point,
     *         0x8 Wi-Fi Direct
     */
    private byte getNetworkFlags() {
        // Bits are set independently. For example, mobile plus Wi-Fi on an SSID starting with one
        // of AppUtils.apSsidPrefixes gives 0x1 | 0x2 | 0x4 = 0x7.
        byte netFlags = 0;
        ConnectivityManager connManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // There is an active internet connection
        if (mobile != null && mobile.isConnected())
            netFlags |= 0x1;
        SearchFilter searchFilter = super.getSearchFilter();
        // There is wireless direct connection
        if (searchFilter != null && searchFilter.isDirectConnected())
            netFlags |= 0x8;

        NetworkInfo wifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            // There is wifi connection
            netFlags |= 0x2;
            // check for AP
            String ssid = ContextHelper.getApSsid(this);
            // The access point bit is checked only while Wi-Fi is connected, and the first
            // matching prefix ends the loop.
            if (ssid != null)
            {
                for (String prefix : AppUtils.apSsidPrefixes)
                {
                    if(ssid.startsWith(prefix))
                    {
                        netFlags |= 0x4;
                        break;
                    }
                }
            }
        }
        return netFlags;
    }

    /**
     * Updates the connection state of the printer.
     *
     * @param printer
     *            printer to update.
     */
    private void updatePrinterConnection(Printer printer) {
        // Both printer types are refreshed first, then marked 1 when connected and 0 otherwise.
        if (printer instanceof IcpPrinter) {
            IcpPrinter icpPrinter = (IcpPrinter) printer;
            icpPrinter.refresh(this);
            boolean connected = icpPrinter.isConnected(this);
            icpPrinter.setConnectionStatus(connected ? 1 : 0);
        } else if (printer instanceof IjPrinter) {
            IjPrinter ijPrinter = (IjPrinter) printer;
            ijPrinter.refresh(this);
            // A printer in connection mode 2 gets no connection status; its device name is set to
            // its display name instead.
            if (ijPrinter.getConnectionMode() == 2) {
                ijPrinter.setDeviceName(ijPrinter.getName());
            } else {
                boolean connected = ijPrinter
                        .isConnected(this);
                ijPrinter.setConnectionStatus(connected ? 1
                        : 0);
            }
        }
    }

    /**
     * Register printer.
     * 
     * @param printer
     *            printer to register
     * @param defName
     *            name to set on the printer
     */
    public void registerPrinter(Printer printer, String defName) {
        // Check for connection
        if (!AppUtils.isNetworkAvailable(this)) {
            // Without a network nothing is saved or logged and the activity stays open; the
            // dialog's WifiSettingsListener handles what follows.
            DialogFactory.createNetworkErrorDialog(this,
                    new WifiSettingsListener(this)).show();
        } else {
            // register changed names.
            if (printer instanceof IjPrinter) {
                IjPrinter ijPrinter = (IjPrinter) printer;
                // Registration is prepared before the chosen name is set.
                ijPrinter.prepareRegistration();
                ijPrinter.setName(defName);
            } else if (printer instanceof IcpPrinter) {
                IcpPrinter icpPrinter = (IcpPrinter) printer;
                icpPrinter.setName(defName);
            }

            // register printer.
            PrinterRegistry printerRegistry = new PrinterRegistry(this);
            // The printer is saved before it is selected.
            printerRegistry.save(printer);
            // select the registered printer.
            printerRegistry.select(printer);

            /******************************************************************************
             * Prepare Printer Selection Logs
             *******************************************************************************/
            NfcHelper nfcHelper = new NfcHelper(this);

            // Only names other than "None" are added to the history log.
            String printerName = AlmUtil.getHistoryPrinterName(printer);
            if (!"None".equals(printerName)) {
                nfcHelper.add(
                        NotificationType.RegPrinterHistory,
                        printerName);
            }
            // printerSetupResult is -1 unless setup returned data, so a printer found only by
            // search adds no cableless counter.
            switch (printerSetupResult) {
            case 0:
                nfcHelper.add(NotificationType.CablelessOKAP,
                        1);
                break;
            case 1:
                nfcHelper.add(NotificationType.CablelessOKInfra,
                        1);
                break;
            case 2:
                nfcHelper.add(NotificationType.CablelessOKAuto,
                        1);
                break;
            default:
                break;
            }

            nfcHelper.add(NotificationType.PrinterSelect,
                    1);
            // Connection mode 0 counts as Wi-Fi and 1 as AP for both types. Mode 2 counts as Wi-Fi
            // Direct only for IjPrinter, and any other mode adds nothing.
            if (printer instanceof IjPrinter) {
                switch (((IjPrinter) printer).getConnectionMode()) {
                case 0:
                    nfcHelper.add(NotificationType.ConWifi, 1);
                    break;
                case 1:
                    nfcHelper.add(NotificationType.ConAP, 1);
                    break;
                case 2:
                    nfcHelper
                            .add(NotificationType.ConDirectWifiDirect,
                                    1);
                    break;
                default:
                    break;
                }
            } else if (printer instanceof IcpPrinter) {
                switch (((IcpPrinter) printer).getConnectionMode()) {
                case 0:
                    nfcHelper.add(NotificationType.ConWifi, 1);
                    break;
                case 1:
                    nfcHelper.add(NotificationType.ConAP, 1);
                    break;
                default:
                    break;
                }
            }

            nfcHelper.commit();

            // Replaces the RESULT_CANCELED set in onCreate before the activity closes.
            setResult(RESULT_OK);
            finish();
        }
    }
}
