/*
 * Runs a Bluetooth LE printer pairing screen as the passive view of a presenter that drives the
 * pairing flow. onCreate either recovers a presenter from the process-wide PresenterRegistry,
 * using an id saved in instance state, or builds a new one from the scan result in the launch
 * intent and registers it under a fresh id. Lifecycle callbacks and back presses go to the
 * presenter. The presenter calls back into the show and dismiss methods, which swap a fragment
 * dialog tagged "dialog" or a separate AlertDialog used for the pairing prompt. The nested dialog
 * fragments send their button presses back to the presenter or end the activity, and
 * finishWithResult and the SetupActivity result set what the caller receives.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.print.intent.PrintIntentHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity;
import app.analytics.AnalyticsLogger;
import base.PresenterBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.lepairing.LePairingPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.lepairing.LePairingView;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.presenter.LePairingPresenterImpl;
import app.printer.select2.NonCancelableDialogFragment;
import app.printer.ui.UiUtils;
import util.PresenterRegistry;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.LeScanResult;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;
import app.widget.AlertDialogHelper;
import app.dialog.AlertDialogBuilder;

public class LePairingExecutionActivity extends BaseActivity implements LePairingView {
    /**
     * The canonical class name does two jobs: it is the Bundle key for executionId, and it is the
     * prefix of every newly generated registry id.
     */
    private static final String stateKey = LePairingExecutionActivity.class.getCanonicalName();

    /**
     * Set by the end of onCreate, either recovered from the registry or newly built; the nested
     * dialog fragments reach it through their host activity.
     */
    LePairingPresenter presenter;
    private String executionId;
    private String modelName;
    private String pdrId;
    /**
     * Holds only the pairing confirmation prompt, which is shown outside the fragment manager, so
     * dismissDialogFragment never closes it; onDestroy and dismissPairingPrompt handle it instead.
     */
    AlertDialog dialog = null;
    /**
     * Becomes true once SetupActivity returns and is passed to the presenter on every onResume; it
     * is not written to instance state.
     */
    private boolean resultReceived;
    /**
     * Copied from the launch intent (false when the extra is absent) and forwarded unchanged to
     * SetupActivity.
     */
    private boolean shouldCallSearchPrinter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved id is used to look up the presenter; if there is no id, no
        // entry, or an entry of another type, presenter stays null and a new presenter and id are
        // made below.
        if (savedInstanceState != null) {
            executionId = savedInstanceState.getString(stateKey);
            if (executionId != null) {
                PresenterBase presenterBase =
                        PresenterRegistry.INSTANCE.get(executionId);
                if (presenterBase instanceof LePairingPresenter) {
                    presenter = (LePairingPresenter) presenterBase;
                }
            }
        }

        modelName = getIntent().getStringExtra("PARAMS_MODEL_NAME");
        pdrId = getIntent().getStringExtra("PARAMS_PDR_ID");
        shouldCallSearchPrinter = getIntent().getBooleanExtra(
                "SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY",
                false);

        // Every instance sets its layout and toolbar; a new presenter is set up only when no
        // presenter was recovered.
        setContentView(R.layout.activity_le_pairing_execution);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n150_7_ble_pairing_title);
        setSupportActionBar(toolbar);

        // Only the fresh-start path needs the launch extras; a recovered presenter keeps the state
        // it was built with.
        if (presenter == null) {
            final LeScanResult leScanResult =
                    (LeScanResult) getIntent()
                            .getParcelableExtra("PARAMS_LE_PRINTER_SCAN_RESULT");
            // When the caller omits this extra, the presenter is told to notify before pairing.
            final boolean notifiesBeforePairing =
                    getIntent().getBooleanExtra("PARAMS_NOTIFIES_BEFORE_PAIRING", true);

            // Without a scan result there is no printer to pair with, so creation fails
            // immediately rather than building a presenter with null input.
            if (leScanResult == null) {
                throw new IllegalStateException("LePrinterScanResult was not given.");
            }

            presenter = new LePairingPresenterImpl(leScanResult, notifiesBeforePairing,
                    printerRegistrar);
            // The id is the class name followed directly by the UUID text with no separator, so
            // each new presenter gets its own registry entry.
            executionId = stateKey + UUID.randomUUID();
            // The registry keeps the presenter alive across activity recreation; the entry is
            // removed only in onDestroy when the activity is finishing.
            PresenterRegistry.INSTANCE.put(executionId, presenter);
        }

        // Attached on every creation, including when the presenter was recovered, since the
        // earlier activity instance it pointed to has been destroyed.
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a SetupActivity result has arrived, this flag stays true for every later resume of
        // this instance.
        presenter.onResume(resultReceived);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id goes into the Bundle; the presenter itself stays in the registry under that
        // id.
        outState.putString(stateKey, executionId);
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the framework's own onStop runs.
        presenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // presenter.onDestroy runs on every destruction, including configuration changes, but the
        // registry entry is dropped only when finishing, so a rotation hands the same presenter to
        // the next instance.
        presenter.onDestroy();
        if (isFinishing()) {
            PresenterRegistry.INSTANCE.remove(executionId);
        }

        // An AlertDialog still showing when its activity is destroyed would leak its window, so it
        // is dismissed and the reference cleared.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled, the code startSetupActivity uses.
        switch (requestCode) {
            // 0: result from SetupActivity
            case 0:
                resultReceived = true;
                // Any result other than RESULT_OK, including a back press in SetupActivity, maps
                // to RESULT_CANCELED, and no success dialog is shown in either case.
                if (resultCode == Activity.RESULT_OK) {
                    finishWithResult(RESULT_OK, false);
                } else {
                    finishWithResult(Activity.RESULT_CANCELED, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * ダイアログを閉じる。
     *
     * @return 閉じる処理に失敗した場合false
     */
    private boolean dismissDialogFragment() {
        // All fragment dialogs here share the tag "dialog". This returns true when nothing is
        // found or dismissal succeeds, and false only when dismiss throws IllegalStateException.
        final Fragment oldDialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (oldDialog instanceof DialogFragment) {
            try {
                ((DialogFragment) oldDialog).dismiss();
                return true;
            } catch (IllegalStateException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean showBluetoothCommunicatingDialog() {
        try {
            // Each show method first dismisses the current tagged dialog and then shows the new
            // one under the same tag. It returns false if showing throws IllegalStateException, as
            // the fragment manager does after state is saved; the dismissal result is not checked.
            dismissDialogFragment();
            BluetoothCommunicatingDialogFragment
                    .newInstance().show(getSupportFragmentManager(), "dialog");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public final boolean showTurnOnPrinterDialog() {
        try {
            dismissDialogFragment();
            // Same replace-then-show pattern; the presenter learns from the return value whether
            // the prompt appeared.
            TurnOnPrinterDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public final boolean showBleCommunicatingDialog() {
        try {
            // Same replace-then-show pattern for the LE communication progress dialog.
            dismissDialogFragment();
            BleCommunicatingDialogFragment
                    .newInstance().show(getSupportFragmentManager(), "dialog");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public final boolean showRestartBluetoothDialog() {
        try {
            // Same replace-then-show pattern; the OK button in this dialog ends the activity with
            // result code 2.
            dismissDialogFragment();
            RestartBluetoothDialogFragment
                    .newInstance().show(getSupportFragmentManager(), "dialog");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public final boolean dismissAnyDialog() {
        // True also when no dialog was showing; false only when dismissal threw.
        return dismissDialogFragment();
    }

    @Override
    public final void showCancelingToast() {
        UiUtils.showToast(getApplicationContext(), getString(R.string.n69_1_proc_cancel));
    }

    @Override
    public final void finishWithResult(final int result, final boolean withSuccessDialog) {
        // Example: RESULT_OK with withSuccessDialog true closes the current dialog and shows the
        // success dialog, and the activity stays open until its OK is pressed. RESULT_OK with
        // false finishes at once. Any other code, such as 2 from RestartBluetoothDialogFragment,
        // is set and the activity finishes.
        setResult(result);
        if (result == Activity.RESULT_OK) {
            dismissDialogFragment();
            setResult(Activity.RESULT_OK);
            if (withSuccessDialog) {
                PairingSuccessDialogFragment
                        .newInstance().show(getSupportFragmentManager(), "dialog");
            } else {
                finish();
            }
        } else {
            setResult(result);
            finish();
        }
    }

    @Override
    public final void showRegistrationLimitDialog() {
        try {
            // Unlike the boolean show methods, a failure here cancels and finishes the activity,
            // the same outcome as pressing OK in the dialog.
            dismissDialogFragment();
            RegistrationLimitDialogFragment
                    .newInstance().show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public final void startSetupActivity(@NonNull final ApKey setupTarget) {
        // Built from PrintIntentHelper.copyIntent of the launch intent, then retargeted to
        // SetupActivity and given the setup page, auto-setup flag, target key and search flag.
        Intent intent = PrintIntentHelper.copyIntent(getIntent());
        intent.setClass(this, SetupActivity.class);
        intent.putExtra("SetupActivity.PARAMETER_PAGE", 5);
        intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true);
        intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", setupTarget);
        intent.putExtra(
                "SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY",
                shouldCallSearchPrinter);
        // Request code 0 is what onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    @Override
    public final void showPrinterAutoOnDialog() {
        try {
            // Failures to show are swallowed, so the presenter gets no signal if this dialog did
            // not appear.
            dismissDialogFragment();
            PrinterAutoOnDialogFragment.newInstance()
                    .show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // ignore
        }
    }

    @Override
    public final void showCancelingDialog() {
        try {
            dismissDialogFragment();
            // Same swallow-on-failure handling as showPrinterAutoOnDialog.
            CancelingDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            // ignore
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity leaves only when the presenter makes
        // it.
        presenter.onBackPressed();
    }

    @Override
    public final void hideDialog() {
        dismissDialogFragment();
    }

    /** Closes the pairing prompt if it is showing. */
    private void dismissPairingPrompt() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public final boolean showPairingConfirmDialog() {
        try {
            // The showing check runs on the calling thread and creation is posted through
            // runOnUiThread; the method returns true whether it posted a new prompt or one was
            // already showing.
            if (dialog == null || !dialog.isShowing()) {
                dismissDialogFragment();
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        dialog = new AlertDialogBuilder(LePairingExecutionActivity.this)
                                .setMessage(R.string.n150_41_leading_ble_setup)
                                .setPositiveButton(R.string.n69_28_yes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(
                                                    DialogInterface dialog, int which) {
                                                // Yes hands control back to the presenter to
                                                // continue pairing.
                                                presenter.confirmPairing();
                                            }
                                        })
                                .setNegativeButton(R.string.n69_29_no,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(
                                                    DialogInterface dialog, int which) {
                                                // No ends the activity with RESULT_CANCELED and then
                                                // closes the prompt.
                                                finishWithResult(Activity.RESULT_CANCELED, false);
                                                dismissPairingPrompt();
                                            }
                                        })
                                .show();
                    }
                });
            }
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Every nested fragment reaches its host by casting getActivity() to this class or using it
     * directly, so each one has to be shown from this activity.
     */
    public static final class CancelingDialogFragment extends NonCancelableDialogFragment {
        public static CancelingDialogFragment newInstance() {
            return new CancelingDialogFragment();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialogHelper builder = new AlertDialogHelper(getContext());
            // Message only, with no buttons; it stays until the presenter dismisses or replaces
            // it.
            builder.setMessage(getString(R.string.n30_1_canceling));
            return builder;
        }
    }

    public static final class PrinterAutoOnDialogFragment extends NonCancelableDialogFragment {
        public static PrinterAutoOnDialogFragment newInstance() {
            return new PrinterAutoOnDialogFragment();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // OK forwards to presenter.onOkClicked through the host activity.
            return new AlertDialogBuilder(getContext())
                    .setMessage(R.string.n150_30_printer_auto_on_msg)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ((LePairingExecutionActivity) getActivity()).presenter.onOkClicked();
                        }
                    })
                    .create();
        }
    }

    public static final class RegistrationLimitDialogFragment extends NonCancelableDialogFragment {
        public static RegistrationLimitDialogFragment newInstance() {
            return new RegistrationLimitDialogFragment();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The limit shown in the message is filled in with the text "10".
            return new AlertDialogBuilder(getContext())
                    .setMessage(getString(
                            R.string.n203_12_printer_registration_limit, "10"))
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            Activity activity = getActivity();
                            // OK sets RESULT_CANCELED and finishes, the same as the failure path
                            // in showRegistrationLimitDialog.
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        }
                    })
                    .create();
        }
    }

    public static final class PairingSuccessDialogFragment extends NonCancelableDialogFragment {
        public static PairingSuccessDialogFragment newInstance() {
            return new PairingSuccessDialogFragment();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getContext())
                    .setMessage(R.string.n150_24_ble_success_pairing)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Only finishes; RESULT_OK was already set by finishWithResult before
                            // this dialog was shown.
                            PairingSuccessDialogFragment.this.getActivity().finish();
                        }
                    })
                    .create();
        }
    }

    public static final class RestartBluetoothDialogFragment extends NonCancelableDialogFragment {
        public static RestartBluetoothDialogFragment newInstance() {
            return new RestartBluetoothDialogFragment();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getContext())
                    .setMessage(R.string.n150_40_restart_bluetooth_msg2)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ((LePairingExecutionActivity) getActivity()).finishWithResult(
                                    2, false);
                        }
                    })
                    .create();
        }
    }

    public static final class BleCommunicatingDialogFragment extends NonCancelableDialogFragment {
        public static BleCommunicatingDialogFragment newInstance() {
            return new BleCommunicatingDialogFragment();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The screen view is logged each time the dialog is created, including when the
            // fragment is recreated.
            AnalyticsLogger.logScreenView("BLECommunicating");
            final AlertDialogHelper builder = new AlertDialogHelper(getActivity());
            builder.setMessage(getString(R.string.n150_25_ble_communicate_with_printer));
            // Cancel asks the presenter to stop communicating instead of closing the activity
            // directly.
            builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.n6_3_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ((LePairingExecutionActivity)getActivity()).presenter.cancelCommunicating();
                        }
                    });
            return builder;
        }
    }

    public static final class TurnOnPrinterDialogFragment extends NonCancelableDialogFragment {
        public static TurnOnPrinterDialogFragment newInstance() {
            return new TurnOnPrinterDialogFragment();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // OK tells the presenter the user has confirmed the printer is on.
            AnalyticsLogger.logScreenView("BLEGuideTurnOnPrinter");
            return new AlertDialogBuilder(getContext())
                    .setMessage(R.string.n150_31_msg_soft_on)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ((LePairingExecutionActivity) getActivity()).presenter
                                    .onTurnOnConfirmed();
                        }
                    })
                    .create();
        }
    }

    public static final class BluetoothCommunicatingDialogFragment extends NonCancelableDialogFragment {
        public static BluetoothCommunicatingDialogFragment newInstance() {
            return new BluetoothCommunicatingDialogFragment();
        }

        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Built like BleCommunicatingDialogFragment, but with its own screen name and message;
            // Cancel likewise calls presenter.cancelCommunicating.
            AnalyticsLogger.logScreenView("BLECommunicatingViaBluetooth");
            final AlertDialogHelper builder = new AlertDialogHelper(getActivity());
            builder.setMessage(
                    getString(R.string.n150_37_ble_communicating));
            builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.n6_3_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            ((LePairingExecutionActivity)getActivity()).presenter.cancelCommunicating();
                        }
                    });
            return builder;
        }
    }
}
