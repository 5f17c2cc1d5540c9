/*
 * Shows a Bluetooth LE printer search screen whose presenter finds printers and drives every
 * choice, while the activity only renders results and opens other screens. The presenter is kept
 * in PresenterRegistry under a random key that is saved in instance state, so a recreated activity
 * reattaches to the same presenter, and the entry is dropped only when the screen finishes.
 * Searching runs between onResume (when Bluetooth is on) and onStop, and the presenter calls back
 * into the view methods to fill the list, show dialogs and navigate. The launch flag
 * notFindAnyWifiPrinters selects the empty-state images and is passed on to the search and to
 * pairing.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.print.intent.PrintIntentHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity;
import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AppConstants;
import base.PresenterBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.blesearch.BleSearchPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.blesearch.BleSearchView;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.presenter.BleSearchPresenterImpl;
import app.printer.select2.NonCancelableDialogFragment;
import ui.SettingButtonHelper;
import util.PresenterRegistry;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.PrinterListAdapter;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.LeScanResult;
import app.widget.AlertDialogHelper;
import app.dialog.AlertDialogBuilder;

/**
 * A Bluetooth LE search screen.
 */
public class BleSearchActivity extends BaseActivity implements BleSearchView
{
    /**
     * Used both as the prefix of the registry key and as the bundle key that stores that key.
     */
    private static final String TAG = BleSearchActivity.class.getCanonicalName();

    private static final String PARAMETER_NOT_FIND_ANY_WIFI_PRINTERS =
            "BleSearchActivity.PARAMETER_NOT_FIND_ANY_WIFI_PRINTERS";

    /**
     * Owned through the registry rather than by this activity alone, so one presenter can outlive
     * several activity instances across recreation.
     */
    private BleSearchPresenter presenter;
    private String presenterKey;

    private RecyclerView printerList;
    /**
     * True when the caller found no Wi-Fi printers before opening this screen; read from the
     * launching intent on first creation and from the saved bundle afterwards.
     */
    private boolean notFindAnyWifiPrinters;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ble_search);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n150_7_ble_pairing_title);
        setSupportActionBar(toolbar);

        LinearLayout emptyStateLayout = findViewById(R.id.ble_printer_not_found_link);
        printerList = findViewById(R.id.ble_found_printer_list);
        printerList.setLayoutManager(new LinearLayoutManager(this));

        if (savedInstanceState == null)
        {
            // The launching intent is copied before the extra is read, so the original intent is
            // not touched here.
            notFindAnyWifiPrinters = PrintIntentHelper.copyIntent(getIntent())
                    .getBooleanExtra(PARAMETER_NOT_FIND_ANY_WIFI_PRINTERS, false);

            presenter = new BleSearchPresenterImpl();
            // A random suffix keeps two open copies of this screen from sharing one registry
            // entry.
            presenterKey = TAG + UUID.randomUUID();
            PresenterRegistry.INSTANCE.put(presenterKey, presenter);
        }
        else
        {
            presenterKey = savedInstanceState.getString(TAG);

            notFindAnyWifiPrinters = savedInstanceState.getBoolean(
                    PARAMETER_NOT_FIND_ANY_WIFI_PRINTERS, false);

            // On recreation the saved key finds the presenter that survived the old activity, so
            // search state is not rebuilt.
            PresenterBase presenterBase = PresenterRegistry.INSTANCE.get(presenterKey);

            if (presenterBase instanceof BleSearchPresenter)
            {
                presenter = (BleSearchPresenter) presenterBase;
            }
            else
            {
                // When the key finds no BleSearchPresenter, a fresh presenter is stored under the
                // same key so onDestroy still removes the right entry.
                presenter = new BleSearchPresenterImpl();
                PresenterRegistry.INSTANCE.put(presenterKey, presenter);
            }
        }

        // The flag chooses the empty-state images: true passes -1 and id1001_04_1, false passes
        // id5401_06_1 and id1101_06_1; the click is handed to the presenter.
        SettingButtonHelper.setUp(emptyStateLayout,
                notFindAnyWifiPrinters ? -1 : R.drawable.id5401_06_1,
                notFindAnyWifiPrinters ? R.drawable.id1001_04_1 : R.drawable.id1101_06_1,
                R.string.n150_9_ble_printer_nothing,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        presenter.onNotFoundLinkClicked();
                    }
                }
        );

        // Attached last, after presenter and views are ready, so early presenter callbacks find
        // the list already laid out.
        presenter.attachView(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Search starts only with Bluetooth on; otherwise an enable request is made and the screen
        // view is not logged yet.
        if (!isBluetoothEnabled())
        {
            requestBluetoothEnable(2);
        }
        else
        {
            presenter.startSearch(notFindAnyWifiPrinters);

            AnalyticsLogger.logScreenView("BLEDetectPrinters");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString(TAG, presenterKey);
        outState.putBoolean(PARAMETER_NOT_FIND_ANY_WIFI_PRINTERS, notFindAnyWifiPrinters);
    }

    @Override
    public void onStop()
    {
        // Stopped before super.onStop so scanning halts while the screen is hidden; onResume
        // starts it again.
        presenter.stopSearch();

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        presenter.detachView();

        // On a configuration change the entry is kept for the next instance; only a real finish
        // removes it, otherwise it would stay in the registry.
        if (isFinishing())
        {
            PresenterRegistry.INSTANCE.remove(presenterKey);
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from request 5500 with Bluetooth still off restarts the screen; every other
        // result, including 5500 with Bluetooth on, goes to the presenter.
        if ((requestCode == 5500) && !isBluetoothEnabled())
        {
            restartSearch(true, true);
        }
        else
        {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void showPrinters(List<LeScanResult> foundPrinter)
    {
        // A new adapter is built for each list the presenter sends, and a tapped row reports only
        // its position, so the presenter resolves it against its own list.
        PrinterListAdapter printerListAdapter = new PrinterListAdapter(
                foundPrinter,
                new PrinterListAdapter.OnPrinterClickListener()
                {
                    @Override
                    public void onPrinterClick(int position)
                    {
                        presenter.onPrinterSelected(position);
                    }
                }
        );
        printerList.setAdapter(printerListAdapter);
    }

    @Override
    public final void refreshPrinterList()
    {
        // Relies on showPrinters having set an adapter first; the presenter changes its list in
        // place and this only redraws it.
        printerList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void showSearchingOtherText()
    {
        // Swaps the searching label for the alternate one; nothing here switches it back.
        findViewById(R.id.ble_printer_searching_text).setVisibility(View.GONE);
        findViewById(R.id.ble_printer_searching_other_text).setVisibility(View.VISIBLE);
    }

    @Override
    public final void showCommunicatingDialog()
    {
        // Showing a fragment after state is saved throws IllegalStateException, and the dialog is
        // then simply skipped.
        try
        {
            CommunicatingDialog.newInstance()
                    .show(getSupportFragmentManager(), "dialog");
        }
        catch (IllegalStateException ignored)
        {
        }
    }

    @Override
    public final void dismissDialog()
    {
        // All dialogs on this screen use the tag "dialog", so this finds and closes whichever of
        // them the manager returns for that tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");

        // dismissAllowingStateLoss lets the dismissal happen even after state is saved, where a
        // plain dismiss would throw.
        if (fragment instanceof DialogFragment)
        {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public final void showTurnOnPrinterDialog()
    {
        try
        {
            TurnOnPrinterDialog.newInstance().show(
                    getSupportFragmentManager(), "dialog");
        }
        catch (IllegalStateException e)
        {
            // Ignored when the state has already been saved
        }
    }

    @Override
    public final void showBusyDialog()
    {
        try
        {
            PrinterBusyDialog.newInstance().show(
                    getSupportFragmentManager(), "dialog");
        }
        catch (IllegalStateException e)
        {
            // Ignored when the state has already been saved
        }
    }

    @Override
    public final void openPairingGuide(String printerName, String bluetoothAddress,
                                       boolean hasPanel, int leAuthentication)
    {
        // The extra keys below are plain strings, so they must match what BlePairingGuideActivity
        // reads.
        Intent intent = new Intent(this, BlePairingGuideActivity.class);
        intent.putExtra("extra.printer_name", printerName);
        intent.putExtra("extra.bluetooth_address", bluetoothAddress);
        intent.putExtra("extra.has_panel", hasPanel);
        intent.putExtra("extra.le_authentication", leAuthentication);
        startActivity(intent);
    }

    @Override
    public final void openBrowser()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.HELP_URL));

        try
        {
            // When no app can open the help link, the presenter decides what to show instead.
            launchActivity(intent, "LaunchBrowser");
        }
        catch (ActivityNotFoundException ex)
        {
            presenter.onBrowserNotFound();
        }
    }

    @Override
    public final void showPrinterNotFoundDialog()
    {
        try
        {
            PrinterDialogs.PrinterNotFoundDialog.newInstance().show(getSupportFragmentManager(), "dialog");
        }
        catch (IllegalStateException e)
        {
            // Ignored when the state has already been saved
        }
    }

    @Override
    public final void startLePairing(@NonNull LeScanResult item, int requestCode)
    {
        // Copying the launching intent carries its extras on to the pairing screen, and the extras
        // added below are put on that copy.
        Intent intent = PrintIntentHelper.copyIntent(getIntent());

        // Change the transition destination from the activity itself to the pairing screen
        intent.setClass(this, LePairingExecutionActivity.class);
        // The scan result is put as an extra, so the pairing screen receives the chosen printer
        // along with the caller's extras.
        intent.putExtra("PARAMS_LE_PRINTER_SCAN_RESULT", item);
        // The pairing screen is told whether the earlier Wi-Fi search found nothing, so it can
        // tell the user first.
        intent.putExtra("PARAMS_NOTIFIES_BEFORE_PAIRING", notFindAnyWifiPrinters);

        // Skip the printer search screen when no Wi-Fi printer was found
        intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY",
                !notFindAnyWifiPrinters);

        // The result comes back to onActivityResult with the request code the presenter picked.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public final void openSetup()
    {
        // Reuses the launching intent so setup gets the caller's extras, then sets setup to start
        // on page 0.
        Intent intent = PrintIntentHelper.copyIntent(getIntent());

        intent.putExtra("SetupActivity.PARAMETER_PAGE", 0);
        // The cast picks the Parcelable overload of putExtra, which an untyped null would leave
        // ambiguous.
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", (Parcelable) null);
        intent.setClass(this, SetupActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    public final void closeScreen()
    {
        finish();
    }

    /**
     * Starts the search over as a new screen: its resume asks again for Bluetooth, and its list
     * starts empty. The callers ask for both.
     */
    private void restartSearch(boolean requestBluetooth, boolean clearPrinters)
    {
        // The same intent relaunches this screen, so the flag and other extras carry over, while a
        // new presenter key is made in onCreate.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public final void finishWithResult(int resultCode, Intent data)
    {
        // Sets the result before finishing so the caller receives it.
        setResult(resultCode, data);
        finish();
    }

    /**
     * Called when the request of permission is a response (for Android N or later).
     *
     * @param requestCode  Request code
     * @param permissions  Acquired permissions
     * @param grantResults Results of permissions
     */
    @Override
    @RequiresApi(24)
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Same check as in onActivityResult: a 5500 reply while Bluetooth is off restarts the
        // screen; other replies need no action here.
        if ((requestCode == 5500) && !isBluetoothEnabled())
        {
            restartSearch(true, true);
        }
    }

    /**
     * Shows a prompt to turn on the printer with only an OK button; it comes from
     * NonCancelableDialogFragment.
     */
    public static final class TurnOnPrinterDialog extends NonCancelableDialogFragment
    {
        public static TurnOnPrinterDialog newInstance()
        {
            return new TurnOnPrinterDialog();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Logged on every dialog creation, including when the fragment is recreated.
            AnalyticsLogger.logScreenView("BLEGuideTurnOnPrinter");
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n150_31_msg_soft_on)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .create();
        }
    }

    /**
     * Shows a message while the presenter talks to the printer; its Cancel button is the only way
     * to stop that from this dialog.
     */
    public static final class CommunicatingDialog extends NonCancelableDialogFragment
    {
        public static CommunicatingDialog newInstance()
        {
            return new CommunicatingDialog();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AnalyticsLogger.logScreenView("BLECommunicating");
            AlertDialogHelper dialog = new AlertDialogHelper(getActivity());

            dialog.setMessage(getString(R.string.n150_25_ble_communicate_with_printer));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.n6_3_cancel),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ((BleSearchActivity) getActivity()).presenter.cancelCommunication();
                        }
                    }
            );

            return dialog;
        }
    }

    /**
     * Shows a printer-busy message with an OK button; the presenter shows it through
     * showBusyDialog.
     */
    public static final class PrinterBusyDialog extends NonCancelableDialogFragment
    {
        public static PrinterBusyDialog newInstance()
        {
            return new PrinterBusyDialog();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AnalyticsLogger.logScreenView("BLEGuidePrinterBusy");
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n24_11_msg_busy_chk)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .create();
        }
    }

}
