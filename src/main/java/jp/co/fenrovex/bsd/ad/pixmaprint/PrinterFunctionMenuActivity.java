/*
 * Shows the current printer's model, IP and MAC address and a menu of link buttons whose
 * visibility depends on the printer's type and reported capabilities. onCreate loads the current
 * printer from PrinterRegistry, starts and binds SearchService, and attaches a click listener to
 * each button. On resume, connectToPrinter does one of three things: it connects directly to an
 * IjPrinter in state 2, starts a background PrinterSearchThread behind progress dialog 1, or
 * redraws the screen without an IP. refreshPrinterInfo fills the text views and then calls
 * updateLinkVisibility, which derives the URIs the listeners use. callbackHandler is started in
 * onResume and stopped in onStop.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;
import printer.Printer;
import printer.PrinterRegistry;
import icp.IcpPrinter;
import ij.IjPrinter;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ContextHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.DialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NfcHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ProgressDialogHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.SearchGuard;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.search.SearchService;

public class PrinterFunctionMenuActivity extends BaseActivity
{
    SearchService        searchService;
    Printer              currentPrinter;
    PrinterRegistry      printerStore;
    Uri                  printerInfoUri;
    Uri                  inkInfoUri;
    Uri                  webManualUri;
    /**
     * Set true just before the ROM agreement screen is launched, and reset to false in onCreate.
     */
    boolean              agreementPending;
    /**
     * connectToPrinter reads this thread's state so that it does not start a second search while
     * this one is RUNNABLE.
     */
    private PrinterSearchThread searchTask;
    /**
     * Receives results from the search thread; it is started in onResume and stopped in onStop.
     */
    private SearchHandler callbackHandler = new SearchHandler(this);
    private LinearLayout printerInfoButton;
    private LinearLayout webManualButton;
    private LinearLayout inkInfoButton;
    private LinearLayout romAgreeButton;
    private LinearLayout maintenanceLink;
    private LinearLayout cloudLink;
    private LinearLayout networkSettingButton;
    private TextView       modelNameView;
    private TextView       ipAddressView;
    private TextView       macAddressView;
    /**
     * Assigned only by updateLinkVisibility; stays null unless the printer supports remote UI and
     * has a non-empty IP.
     */
    private Uri            remoteUiUri;
    private Intent       serviceIntent;
    /**
     * The same connection object is passed to bindService in onCreate and to unbindService in
     * onDestroy, as unbinding requires.
     */
    private ServiceConnection serviceConnection = new SearchServiceConnection(this);

    /**
     * With showInfo true, the IP is shown, the printer's details are loaded and the printer is
     * registered in the store; with false, the IP text is cleared. The icon choice repeats the one
     * made in onCreate.
     */
    private void refreshPrinterInfo(boolean showInfo)
    {
        ImageView imgPrinter = (ImageView)findViewById(R.id.printer_setting_printer_icon);
        if (currentPrinter instanceof IjPrinter)
        {
            imgPrinter.setImageResource(R.drawable.id5401_01_1);
        }
        else if (currentPrinter instanceof IcpPrinter)
        {
            imgPrinter.setImageResource(R.drawable.id5401_01_2);
        }
        else
        {
            imgPrinter.setImageResource(R.drawable.id0111_04_2);
        }

        if (currentPrinter != null)
        {
            modelNameView.setText(currentPrinter.getModelName());
            if (showInfo)
            {
                // The leading space matches the prefix used for the MAC and "none" labels.
                ipAddressView.setText(" " + currentPrinter.getIpAddress());

                if (currentPrinter instanceof IjPrinter)
                {
                    ((IjPrinter)currentPrinter).loadDetails(this);
                }
                else if (currentPrinter instanceof IcpPrinter)
                {
                    ((IcpPrinter)currentPrinter).loadDetails(this);
                }

                // Registration comes after loadDetails, so the store is given the printer once its
                // details have been loaded.
                printerStore.register(currentPrinter);
            }
            else
            {
                ipAddressView.setText("");
            }
            // The MAC is shown whatever showInfo is; only the IP depends on it.
            macAddressView.setText(" " + currentPrinter.getMacAddress());
        }
        else
        {
            // With no printer, all three fields show the "none" string; the model field has no
            // leading space.
            modelNameView.setText(getString(R.string.n32_1_none));
            ipAddressView.setText(" " + getString(R.string.n32_1_none));
            macAddressView.setText(" " + getString(R.string.n32_1_none));
        }

        // Runs last so that the buttons match the printer data just displayed.
        updateLinkVisibility();
    }

    /**
     * Does nothing when remoteUiUri is null.
     */
    final void openRemoteUi()
    {
        if (remoteUiUri != null)
        {
            launchIntent(new Intent(Intent.ACTION_VIEW, remoteUiUri));
        }
    }

    /**
     * Start printerSearch
     */
    final void startPrinterSearch()
    {
        // Dialog id 1 is the progress dialog built in onCreateDialog.
        showDialog(1);

        // currentPrinter must be non-null here; connectToPrinter checks this before calling.
        searchTask = new PrinterSearchThread(this, callbackHandler, currentPrinter.getSearchTarget());
        searchTask.start();
    }

    private void updateLinkVisibility()
    {
        boolean displayFlag = false;

        String modelName = null;
        String userId = null;
        String passWord = null;
        String target = null;
        boolean ui = false;
        boolean wm = false;
        boolean ni = false;
        // 65535 is the default meaning that no ROM state was read; only an IjPrinter replaces it,
        // which is what the ROM button check later compares against.
        int romState = 65535;

        if (this.currentPrinter != null)
        {
            modelName = this.currentPrinter.getModelName();
        }
        if (this.currentPrinter != null)
        {
            target = this.currentPrinter.getIpAddress();
        }
        // Only an IjPrinter supplies credentials and capability flags. For an IcpPrinter or null,
        // every flag stays false, so every button is hidden and the printer area is hidden too.
        if (this.currentPrinter instanceof IjPrinter)
        {
            userId = ((IjPrinter)this.currentPrinter).getUserId();
            passWord = ((IjPrinter)this.currentPrinter).getPassword();
            ui = ((IjPrinter)this.currentPrinter).isRemoteUiSupported();
            romState = ((IjPrinter)this.currentPrinter).getRomState();
            wm = ((IjPrinter)this.currentPrinter).isWebManualSupported();
            ni = ((IjPrinter)this.currentPrinter).isNetworkSettingSupported();
        }
        // Set up remote UI URI and button
        if (ui && target != null && !target.equals(""))
        {
            this.remoteUiUri = Uri.parse(String.format("http://%s/index.html", target));
            // Set up printer info URI and button
            if (modelName != null && userId != null && !userId.equals(""))
            {
                printerInfoUri = AppUtils.buildPrinterInfoUri(modelName, userId);
            }
            else
            {
                printerInfoUri = null;
            }

            printerInfoButton.setVisibility(View.VISIBLE);
            printerInfoButton.setEnabled(true);
            displayFlag = true;
        }
        else
        {
            this.remoteUiUri = null;
            printerInfoUri = null;
            printerInfoButton.setVisibility(View.GONE);
            printerInfoButton.setEnabled(false);
        }

        // Set up web manual URI and button
        if (modelName != null && wm && userId != null && !userId.equals(""))
        {
            webManualUri = AppUtils.buildWebManualUri(modelName, userId);
            webManualButton.setVisibility(View.VISIBLE);
            webManualButton.setEnabled(true);
            displayFlag = true;
        }
        else
        {
            webManualUri = null;
            webManualButton.setVisibility(View.GONE);
            webManualButton.setEnabled(false);
        }

        // Set up ink info URI and button
        if (modelName != null && wm && userId != null && passWord != null
                && !userId.equals("") && !passWord.equals(""))
        {
            inkInfoUri = AppUtils.buildInkInfoUri(modelName, userId, passWord);
            inkInfoButton.setVisibility(View.VISIBLE);
            inkInfoButton.setEnabled(true);
            displayFlag = true;
        }
        else
        {
            inkInfoUri = null;
            inkInfoButton.setVisibility(View.GONE);
            inkInfoButton.setEnabled(false);
        }

        // Set up ROM Agreement button
        if (modelName != null && romState != 65535)
        {
            romAgreeButton.setVisibility(View.VISIBLE);
            romAgreeButton.setEnabled(true);
            displayFlag = true;
        }
        else
        {
            romAgreeButton.setVisibility(View.GONE);
            romAgreeButton.setEnabled(false);
        }

        if (this.currentPrinter instanceof IjPrinter
                && ((IjPrinter)this.currentPrinter).getMaintenanceUrl() != null)
        {
            maintenanceLink.setVisibility(View.VISIBLE);
            maintenanceLink.setEnabled(true);
            displayFlag = true;
        }
        else
        {
            maintenanceLink.setVisibility(View.GONE);
            maintenanceLink.setEnabled(false);
        }

        if (this.currentPrinter instanceof IjPrinter
                && ((IjPrinter)this.currentPrinter).getCloudRegistrationUrl() != null)
        {
            cloudLink.setVisibility(View.VISIBLE);
            cloudLink.setEnabled(true);
            displayFlag = true;
        }
        else
        {
            cloudLink.setVisibility(View.GONE);
            cloudLink.setEnabled(false);
        }
        // This button does not set displayFlag, so on its own it cannot keep the printer area
        // visible.
        if (ni)
        {
            networkSettingButton.setVisibility(View.VISIBLE);
            networkSettingButton.setEnabled(true);
        }
        else
        {
            networkSettingButton.setVisibility(View.GONE);
            networkSettingButton.setEnabled(false);
        }

        LinearLayout linearPrinter = (LinearLayout)findViewById(R.id.printer_setting_printer_area);
        // The area is visible only if at least one of the remote UI, web manual, ink, ROM,
        // maintenance or cloud buttons is shown.
        linearPrinter.setVisibility(displayFlag ? View.VISIBLE : View.GONE);
    }

    // True unless the current printer reports ROM state 1
    final boolean hasNoPendingRomAgreement()
    {
        // A null printer or any non-IjPrinter gives true.
        return !(currentPrinter instanceof IjPrinter)
                || ((IjPrinter)currentPrinter).getRomState() != 1;
    }

    @Override
    public void reconnect()
    {
        // Runs the same connect-or-search path that onResume uses.
        connectToPrinter();
    }

    private void startAgreeRomActivity(boolean backNext, boolean needAgree)
    {
        // Set before the intent is built and started; the two flags travel to AgreeROMInfoActivity
        // as extras.
        agreementPending = true;

        Intent intent = new Intent(this, AgreeROMInfoActivity.class);
        intent.putExtra(AgreeROMInfoActivity.EXTRA_BACK_NEXT, backNext);
        intent.putExtra(AgreeROMInfoActivity.EXTRA_NEED_AGREE, needAgree);

        startActivity(intent);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA surface for the window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        if (savedInstanceState != null)
        {
            // Clearing the bundle before super.onCreate throws away restored state, so the screen
            // is always rebuilt from the registry.
            savedInstanceState.clear();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_function_menu);

        printerStore = new PrinterRegistry(this);
        // The icon choice here repeats the one in refreshPrinterInfo.
        currentPrinter = printerStore.getCurrentPrinter();
        ImageView imgPrinter = (ImageView)findViewById(R.id.printer_setting_printer_icon);
        if (currentPrinter instanceof IjPrinter)
        {
            imgPrinter.setImageResource(R.drawable.id5401_01_1);
        }
        else if (currentPrinter instanceof IcpPrinter)
        {
            imgPrinter.setImageResource(R.drawable.id5401_01_2);
        }
        else
        {
            imgPrinter.setImageResource(R.drawable.id0111_04_2);
        }
        agreementPending = false;

        // One NfcHelper is shared by the listeners that accept it; the maintenance and cloud
        // listeners do not take it.
        NfcHelper nfcHelper = new NfcHelper(this);

        // Start search service.
        serviceIntent = new Intent(this, SearchService.class);
        // Starting the service as well as binding it keeps it running apart from the binding until
        // stopService in onDestroy.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        setActionBarTitle(getString(R.string.n51_3_submenu_printersetting));

        modelNameView = (TextView)findViewById(R.id.printer_setting_model_name);
        ipAddressView = (TextView)findViewById(R.id.printer_setting_ip_address);
        macAddressView = (TextView)findViewById(R.id.printer_setting_mac_address);

        printerInfoButton = (LinearLayout)findViewById(R.id.printer_setting_printer_info_button);
        AppUtils.setupMenuButton(
            printerInfoButton,
            R.drawable.id5401_05_1,
            R.drawable.id1101_06_1,
            R.string.n54_1_remote_ui,
            new RemoteUiClickListener(this, nfcHelper));

        webManualButton = (LinearLayout)findViewById(R.id.printer_setting_web_manual_button);
        AppUtils.setupMenuButton(
            webManualButton,
            R.drawable.id5401_06_1,
            R.drawable.id1101_06_1,
            R.string.n54_2_web_manual,
            new WebManualClickListener(this, nfcHelper));

        inkInfoButton = (LinearLayout)findViewById(R.id.printer_setting_ink_info_button);
        AppUtils.setupMenuButton(
            inkInfoButton,
            R.drawable.id5401_07_1,
            R.drawable.id1101_06_1,
            R.string.n54_3_ink_type_information,
            new InkInfoClickListener(this, nfcHelper));

        romAgreeButton = (LinearLayout)findViewById(R.id.printer_setting_rom_agree_button);
        AppUtils.setupMenuButton(
            romAgreeButton,
            R.drawable.id5401_08_1,
            R.drawable.id1001_04_1,
            R.string.n54_4_rom_gather_agree,
            new RomAgreeClickListener(this, nfcHelper));

        maintenanceLink = (LinearLayout)findViewById(R.id.printer_setting_maintenance_link);
        AppUtils.setupMenuButton(
            maintenanceLink,
            R.drawable.id5401_09_1,
            R.drawable.id1101_06_1,
            R.string.n104_1_maintenance_title,
            new MaintenanceClickListener(this));

        cloudLink = (LinearLayout)findViewById(R.id.printer_setting_cloud_link);
        AppUtils.setupMenuButton(
            cloudLink,
            R.drawable.id5401_11_1,
            R.drawable.id1101_06_1,
            R.string.n104_2_ijco_regist_title,
            new CloudClickListener(this));

        networkSettingButton = (LinearLayout)findViewById(R.id.printer_setting_network_setting);
        AppUtils.setupMenuButton(
            networkSettingButton,
            R.drawable.id5401_10_1,
            R.drawable.id1001_04_1,
            R.string.n67_1_network_setting,
            new NetworkSettingClickListener(this, nfcHelper));

        // The result is set to OK up front, before the user does anything.
        setResult(RESULT_OK);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The base class result is kept for any id other than 1 and 2.
        Dialog dialog = super.onCreateDialog(id);

        switch (id)
        {
            case 1:
            {
                ProgressDialogHelper progdialog = new ProgressDialogHelper(this);
                progdialog.setMessage(getString(R.string.n13_4_msg_wait));
                progdialog.setIndeterminate(false);
                dialog = progdialog;
                break;
            }

            case 2:
                // Dialog id 2 is the error dialog, with ErrorDialogListener handling its buttons.
                dialog = DialogFactory.createErrorDialog(this, new ErrorDialogListener(this));
                break;
        }

        if (dialog != null)
        {
            // Every non-null dialog gets the dismiss listener, including any the base class
            // created.
            dialog.setOnDismissListener(new DialogDismissListener(this));
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false means no options menu is shown; onPrepareOptionsMenu does the same.
        return false;
    }

    @Override
    protected void onDestroy()
    {
        // Cleanup runs only when the activity is really finishing. serviceIntent is set to null
        // afterwards, so a later call cannot unbind or stop the service twice.
        if (isFinishing())
        {
            if (serviceIntent != null)
            {
                unbindService(serviceConnection);
                stopService(serviceIntent);
                serviceIntent = null;
            }
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Adds nothing beyond the superclass handling.
        super.onNewIntent(intent);
    }

    /**
     * Reloads the current printer, then needs four things before going further: a printer, no
     * RUNNABLE search, a network connection and a ready SearchGuard. A reachable IjPrinter in
     * state 2 is connected directly; otherwise a Wi-Fi connection starts a search. All other cases
     * fall through to a redraw without an IP.
     */
    private void connectToPrinter()
    {
        currentPrinter = printerStore.getCurrentPrinter();

        if ((currentPrinter != null)
            && ((searchTask == null) || (Thread.State.RUNNABLE != searchTask.getState()))
            && ContextHelper.isNetworkConnected(this)
            && SearchGuard.isReady())
        {
            if ((currentPrinter instanceof IjPrinter)
                && (((IjPrinter)currentPrinter).getState() == 2))
            {
                // Returns straight away, so the direct-connect path neither resets SearchGuard nor
                // redraws here.
                PrinterSelectCallback crs = new PrinterSelectCallback(this);
                connectPrinter(currentPrinter, crs, true, true);
                return;
            }

            // The guard is reset only on the search path, after the direct-connect case has been
            // ruled out.
            SearchGuard.reset();

            if (ContextHelper.hasWifi(this))
            {
                startPrinterSearch();

                return;
            }
        }

        // Reached when a precondition fails or there is no Wi-Fi; the IP field is cleared.
        refreshPrinterInfo(false);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // Dialog content is refreshed every time a managed dialog is about to be shown.
        refreshDialogs();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // While an agreement is awaited, nothing is reloaded or connected, and callbackHandler is
        // not started.
        if (isWaitingForAgreement())
        {
            return;
        }

        currentPrinter = printerStore.getCurrentPrinter();

        // connectToPrinter reloads the current printer itself as well.
        connectToPrinter();
        // The handler is started after the connect attempt and before resumeSearch.
        callbackHandler.start();

        resumeSearch();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Paired with callbackHandler.start in onResume, so the handler runs only between resume
        // and stop.
        callbackHandler.stop();
    }
}
