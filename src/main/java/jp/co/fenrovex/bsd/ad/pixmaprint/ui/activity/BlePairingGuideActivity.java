/*
 * Shows a three-page guide for pairing a printer over BLE and acts as the view for a presenter
 * that drives it. The presenter is kept in PresenterRegistry under an id stored in the saved
 * instance state, so a recreated activity reattaches to the same presenter, and the entry is
 * removed only when the activity finishes. Next buttons, the back key and dialog buttons are
 * forwarded to the presenter. The presenter in turn calls the View2 methods here to switch pager
 * pages, show toasts, or replace the one dialog kept under the fragment tag "dialog".
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseActivity;
import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.component.AppComponents;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.info.PrinterInfo;
import base.PresenterBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.BlePairingContract;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.presenter.BlePairingPresenterImpl;
import app.printer.select2.NonCancelableDialogFragment;
import app.printer.ui.UiUtils;
import util.PresenterRegistry;
import app.widget.AlertDialogHelper;
import app.dialog.AlertDialogBuilder;

/**
 * A guide screen activity for a user who pairs to a printer via BLE.
 */
public class BlePairingGuideActivity extends BaseActivity
        implements BlePairingContract.View2 {

    /** A tag string to use the instance state. */
    private static final String TAG_INSTANCE_KEY =
            BlePairingGuideActivity.class.getCanonicalName();

    /**
     * Set in onCreate before attachView and used by every lifecycle callback and dialog button, so
     * it must not be null after onCreate.
     */
    private BlePairingContract.Presenter presenter;

    private ViewPager pager;
    /**
     * Registry key for the presenter; built from the class name plus a random UUID and carried
     * across recreation in the saved state.
     */
    private String instanceId;

    /** A listener for the next button click event. */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // All three next buttons share this listener, so the presenter alone decides what the
            // next step is based on its own state.
            presenter.onNextClicked();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ble_pairing_guide);

        // Setup the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n150_7_ble_pairing_title);
        setSupportActionBar(toolbar);

        // Setup the pager.
        pager = (ViewPager) findViewById(R.id.ble_pairing_guide_pager);
        // With three pages, a limit of two keeps every page alive, which matches the adapter
        // returning fixed views and never removing them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new PinPagerAdapter());

        // Setup the next button listeners.
        findViewById(R.id.ble_guide_panel_printer_next_button)
                .setOnClickListener(nextClickListener);
        // The two no-panel pages each have their own next button, while the panel page has one;
        // all lead to the same presenter call.
        findViewById(R.id.ble_guide_no_panel_printer_next_button_1)
                .setOnClickListener(nextClickListener);
        findViewById(R.id.ble_guide_no_panel_printer_next_button_2)
                .setOnClickListener(nextClickListener);

        // Show the guide texts.
        ((TextView) findViewById(R.id.ble_guide_text_for_panel_printer))
                .setText(getString(R.string.n150_16_ble_howto_input_pincode_panel,
                        Integer.valueOf(30)));
        ((TextView) findViewById(R.id.ble_guide_text_for_no_panel_printer_1))
                .setText(getString(R.string.n150_12_ble_print_network_settings,
                        Integer.valueOf(3)));
        ((TextView) findViewById(R.id.ble_guide_text_for_no_panel_printer_2))
                .setText(getString(R.string.n150_14_ble_howto_input_pincode,
                        Integer.valueOf(30)));

        // A fresh start creates and registers a new presenter; a restore looks up the one
        // registered under the saved id.
        if (savedInstanceState == null) {
            presenter = createPresenter();
            // Appending a random UUID keeps ids distinct when more than one instance of this
            // screen exists at the same time.
            instanceId = TAG_INSTANCE_KEY + UUID.randomUUID();
            PresenterRegistry.INSTANCE.put(instanceId, presenter);
        } else {
            instanceId = savedInstanceState.getString(TAG_INSTANCE_KEY);

            PresenterBase presenterBase = PresenterRegistry.INSTANCE
                    .get(instanceId);
            // A missing entry, or an entry of another presenter type, falls through to creating a
            // new presenter under the same id.
            if (presenterBase instanceof BlePairingContract.Presenter) {
                presenter = (BlePairingContract.Presenter) presenterBase;
            } else {
                presenter = createPresenter();
                PresenterRegistry.INSTANCE.put(instanceId, presenter);
            }
        }
        // Attach runs on both paths so the presenter always points at the current activity
        // instance and not at a destroyed one.
        presenter.attachView(this);
    }

    /**
     * Reads the launch parameters from the starting intent; missing extras become null strings,
     * false for has_panel and -1 for le_authentication.
     */
    private BlePairingPresenterImpl createPresenter() {
        String printerName = getIntent().getStringExtra(
                "extra.printer_name");
        String btAddress = getIntent().getStringExtra(
                "extra.bluetooth_address");
        boolean hasPanel = getIntent().getBooleanExtra(
                "extra.has_panel", false);
        int leAuthentication = getIntent().getIntExtra(
                "extra.le_authentication", -1);

        // init is called before getPrinterInfo so the component is set up before it is read.
        AppComponents.init(getApplication());
        PrinterInfo printerInfo = AppComponents.getPrinterInfo();

        return new BlePairingPresenterImpl(printerName,
                btAddress, hasPanel, leAuthentication, printerInfo, printerRegistrar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume is forwarded every time the screen comes to the foreground, including after
        // returning from Bluetooth settings.
        presenter.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the registry id is saved; the presenter object itself stays in the registry across
        // recreation.
        outState.putString(TAG_INSTANCE_KEY, instanceId);
    }

    @Override
    public void onStop() {
        // The presenter is stopped before super.onStop, matching the reverse order of onResume.
        presenter.stop();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // destroy is called on every teardown, but the registry entry is kept unless the activity
        // is finishing, so a rotated activity can find it again.
        presenter.destroy();
        if (isFinishing()) {
            PresenterRegistry.INSTANCE.remove(instanceId);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the presenter alone decides whether back closes the screen,
        // which it can do through closeScreen.
        presenter.onBackPressed();
    }

    @Override
    public final void showPrinterNameForPanelPrinter(@NonNull String printerName) {
        // Page 0 is the guide for printers with a panel; page 1 and page 2 are the two no-panel
        // steps, matching the adapter's positions.
        pager.setCurrentItem(0);
        ((TextView) findViewById(R.id.ble_printer_name_text_for_panel_printer))
                .setText(printerName);
        AnalyticsLogger.logScreenView("BLEEnterDisplayedPIN");
    }

    @Override
    public final void showPrintInformation() {
        // Shows the first no-panel page, where the user prints the network settings.
        pager.setCurrentItem(1);
        AnalyticsLogger.logScreenView("BLEPrintInformation");
    }

    @Override
    public final void showPrinterNameForNoPanelPrinter(@NonNull String printerName) {
        // Moves to the last page and fills in the printer name shown on that page.
        pager.setCurrentItem(2);
        ((TextView) findViewById(R.id.ble_printer_name_text_for_no_panel_printer_2))
                .setText(printerName);
        AnalyticsLogger.logScreenView("BLEEnterPrintedPIN");
    }

    @Override
    public final void openBluetoothSettings() {
        // Launching the system Bluetooth settings can fail on some devices; such a failure is
        // reported to the presenter instead of crashing the screen.
        try {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            presenter.onBluetoothSettingsFailed();
        }
    }

    @Override
    public final void showSelectPrinter(String printerName) {
        UiUtils.showToast(this, getString(R.string.n150_18_ble_select_printer, printerName));
    }

    @Override
    public final void showInputPincode() {
        UiUtils.showToast(this, getString(R.string.n150_19_ble_input_pincode));
    }

    @Override
    public final void showReturnToAppMessage() {
        UiUtils.showToast(this, getString(R.string.n150_20_ble_back_app));
    }

    @Override
    public final void showPairingFailedToast() {
        UiUtils.showToast(this, getString(R.string.n150_23_ble_failed_pairing,
                Integer.valueOf(30)));
    }

    @Override
    public final void showPairingSuccessDialog() {
        // Each show method first dismisses any dialog under the shared tag, so a new dialog
        // replaces the previous one instead of stacking.
        dismissExistingDialog();

        PairingSuccessDialog dialog = PairingSuccessDialog.newInstance();
        // Every dialog uses the tag "dialog", which is what dismissExistingDialog looks up.
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public final void showPairingFailedDialog() {
        dismissExistingDialog();

        PairingFailedDialog dialog = PairingFailedDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public final void showBluetoothSettingsErrorDialog() {
        dismissExistingDialog();

        BluetoothSettingsErrorDialog dialog =
                BluetoothSettingsErrorDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public final void showPrinterAutoOnDialog() {
        dismissExistingDialog();

        PrinterAutoOnDialog dialog = PrinterAutoOnDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public final void showCommunicatingDialog() {
        dismissExistingDialog();

        CommunicatingDialog dialog = CommunicatingDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public final void dismissDialog() {
        dismissExistingDialog();
    }

    @Override
    public final void retryPairing() {
        // Retrying goes through the same path as a next button press.
        proceed();
    }

    /** Goes on from the page shown, as the next button does. */
    private void proceed() {
        presenter.onNextClicked();
    }

    @Override
    public final void closeScreen() {
        finish();
    }

    /**
     * Looks up the dialog by the shared tag; if none is shown, or the tag holds another kind of
     * fragment, nothing happens.
     */
    private void dismissExistingDialog() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag("dialog");
        if (fragment instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) fragment;
            // The allowing-state-loss variant avoids an IllegalStateException when this runs after
            // the activity state has been saved.
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public final void showWifiConnectionDialog(String ssid) {
        dismissExistingDialog();

        WifiConnectionDialog dialog = WifiConnectionDialog.newInstance(ssid);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public final void showRegistrationFailedDialog() {
        dismissExistingDialog();

        RegistrationFailedDialog dialog = RegistrationFailedDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "dialog");
    }


    /** A dialog that asks to proceed to the WiFi connection. */
    public static final class WifiConnectionDialog extends NonCancelableDialogFragment {
        /**
         * The ssid is stored in the fragment arguments so it survives when the fragment is
         * recreated.
         */
        public static WifiConnectionDialog newInstance(String ssid) {
            WifiConnectionDialog fragment = new WifiConnectionDialog();
            Bundle args = new Bundle();
            args.putString("ssid", ssid);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            String ssid = getArguments().getString("ssid");

            String message = getString(R.string.n150_44_request_wifi_connection);
            return new AlertDialogBuilder(getContext()).setTitle(null)
                    .setMessage(message)
                    .setPositiveButton(R.string.n3_14_next, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Each dialog button casts its host to this activity and reads the
                            // private presenter field directly, so these dialogs must be shown
                            // only from this activity.
                            BlePairingGuideActivity activity =
                                    (BlePairingGuideActivity) getActivity();
                            activity.presenter.onWifiConnectionConfirmed();
                        }
                    }).create();
        }


    }

    /** A dialog that shows the pairing succeeded. */
    public static final class PairingSuccessDialog extends NonCancelableDialogFragment {
        public static PairingSuccessDialog newInstance() {
            return new PairingSuccessDialog();
        }

        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Logged in onCreateDialog, so the screen view is logged again each time the dialog is
            // rebuilt, for example after a rotation.
            AnalyticsLogger.logScreenView("BLEPaired");

            return new AlertDialogBuilder(getActivity()).setMessage(
                    R.string.n150_24_ble_success_pairing)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            BlePairingGuideActivity activity =
                                    (BlePairingGuideActivity) getActivity();
                            activity.presenter.onPairingSuccessConfirmed();
                        }
                    }).create();
        }
    }

    /** A dialog that shows the pairing failed. */
    public static final class PairingFailedDialog extends NonCancelableDialogFragment {
        public static PairingFailedDialog newInstance() {
            return new PairingFailedDialog();
        }

        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            AnalyticsLogger.logScreenView("BLEPairingFailed");

            // The OK button has no listener, so closing this dialog does not notify the presenter.
            return new AlertDialogBuilder(getActivity()).setMessage(getString(
                    R.string.n150_23_ble_failed_pairing,
                    Integer.valueOf(30)))
                    .setPositiveButton(R.string.n7_18_ok, null).create();
        }
    }

    /** A dialog that shows failure error of bluetooth settings launching. */
    public static final class BluetoothSettingsErrorDialog extends NonCancelableDialogFragment {
        public static BluetoothSettingsErrorDialog newInstance() {
            return new BluetoothSettingsErrorDialog();
        }

        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Shown when the settings launch fails; it only informs the user and reports nothing
            // back.
            return new AlertDialogBuilder(getActivity()).setMessage(
                    R.string.n22_23_msg_cant_open_bluetooth_system_setting)
                    .setPositiveButton(R.string.n7_18_ok, null).create();
        }
    }

    /** A dialog that confirms the turned on printer. */
    public static final class PrinterAutoOnDialog extends NonCancelableDialogFragment {
        public static PrinterAutoOnDialog newInstance() {
            return new PrinterAutoOnDialog();
        }

        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Confirming with OK tells the presenter that the printer-on step is acknowledged.
            return new AlertDialogBuilder(getActivity())
                    .setTitle(R.string.n150_28_printer_auto_on_title)
                    .setMessage(R.string.n150_30_printer_auto_on_msg).setPositiveButton(
                            R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    BlePairingGuideActivity activity =
                                            (BlePairingGuideActivity) getActivity();
                                    activity.presenter.onPrinterAutoOnConfirmed();
                                }
                            }).create();
        }
    }

    /** A dialog that shows communicating with the printer. */
    public static final class CommunicatingDialog extends NonCancelableDialogFragment {
        public static CommunicatingDialog newInstance() {
            return new CommunicatingDialog();
        }

        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            AnalyticsLogger.logScreenView("BLECommunicating");

            // The helper object itself is returned as the Dialog, so the message and button are
            // set on it directly instead of through a builder.
            AlertDialogHelper builder = new AlertDialogHelper(getActivity());
            builder.setMessage(getString(R.string.n150_25_ble_communicate_with_printer));
            // Cancel is the only button; it asks the presenter to cancel the ongoing
            // communication.
            builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.n6_3_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BlePairingGuideActivity activity =
                                    (BlePairingGuideActivity) getActivity();
                            activity.presenter.onCancel();
                        }
                    });
            return builder;
        }
    }

    /** A dialog that shows registration failed. */
    public static final class RegistrationFailedDialog extends NonCancelableDialogFragment {
        public static RegistrationFailedDialog newInstance() {
            return new RegistrationFailedDialog();
        }

        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            String message = getString(R.string.n165_8_failed_regist_printer);
            return new AlertDialogBuilder(getContext()).setTitle(null)
                    .setMessage(message)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            BlePairingGuideActivity activity =
                                    (BlePairingGuideActivity) getActivity();
                            // OK here calls the same cancel path as the communicating dialog.
                            activity.presenter.onCancel();
                        }
                    }).create();
        }


    }

    /** The pager adapter class for the guide pages. */
    final class PinPagerAdapter extends PagerAdapter {
        @Override
        public final int getCount() {
            // Fixed at three pages, matching the three cases in instantiateItem.
            return 3;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return (view == object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Returns views already in the activity layout rather than inflating new ones or
            // adding them to the container.
            switch (position) {
                case 0:
                    return findViewById(R.id.ble_pairing_guide_for_panel_printer);
                case 1:
                    return findViewById(R.id.ble_pairing_guide_for_no_panel_printer_1);
                case 2:
                    return findViewById(R.id.ble_pairing_guide_for_no_panel_printer_2);
                default:
                    // Any position outside 0 to 2 is rejected, which getCount prevents the pager
                    // from requesting.
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Left empty because the pages belong to the layout and must stay in place to be returned
         * again.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
