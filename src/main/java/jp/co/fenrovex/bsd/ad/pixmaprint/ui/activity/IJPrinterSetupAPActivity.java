/*
 * Runs a printer network setup on screen. onCreate checks the SetupTarget carried by the launching
 * intent, shows a wait dialog and starts either the cableless or the infra command on a
 * SetupCommand. The command reports back through ActivityHandler messages, whose what and
 * msg_status values choose the next step: send setup, start infra, list access points, or report
 * the send result. User choices come back through ProgressDialogHelper dismiss actions keyed on
 * its state field: picking an AP, typing a password, or switching to IJPrinterSetupDirectActivity.
 * selectedApInfo, apInfoList, resultStatus and launchingDirect are shared between these callbacks
 * and finishWithResult, which packs the outcome into SetupExtras.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.SetupEnvironment;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.SetupExtras;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectDialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ProgressDialogHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ButtonHelper;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ConnectionMonitor;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupCommand;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupTarget;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.ui.dialog.CustomAlertDialog;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.ApSelectionListener;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.ConnectionChecker;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.message.MessageResolver;

/**
 * <p>This Activity controls the access point setup flow.</p>
 *
 */
public class IJPrinterSetupAPActivity extends BaseActivity {

    /**
     * Progress dialog.
     */
    ProgressDialogHelper progressDialog;
    /**
     * {@link SetupCommand} is used to control the setup flow.
     */
    SetupCommand setupCommander;
    /**
     * {@link SetupTarget} indicates setup target.
     */
    SetupTarget setupTarget;

    /**
     * Indicates setup is auto or not.
     */
    private boolean autoSetup;

    /**
     * Connection monitor of this activity.
     */
    private final ConnectionMonitor sessionManager = new ConnectionMonitor();

    /**
     * SSID connected with this device.
     */
    @Nullable
    private String connectedSsid;

    /**
     * Result status.
     */
    private int resultStatus;

    /**
     * Boolean value indicates if any dialog is notified as a connect error.
     */
    private boolean connectDialogShown;

    /**
     * The flag that indicates launching direct SSID mode setup.
     */
    private boolean launchingDirect;

    /**
     * The information of selected AP by a user. This is useful to send result if password is valid.
     */
    ApInfo selectedApInfo;

    /**
     * Uses to keep reference of AP information fetched.
     */
    ApInfo[] apInfoList;

    /**
     * Handler for messages from {@link SetupCommand}.
     */
    private static final class ActivityHandler extends Handler {
        /**
         * To prevent Handler hogs refer to the Activity members, weak reference is used.
         */
        private WeakReference<IJPrinterSetupAPActivity> activityRef;

        /**
         * Constructor.
         * @param activity an instance of Activity class for this Handler.
         */
        ActivityHandler(final IJPrinterSetupAPActivity activity) {
            // activityRef.get() in handleMessage can return null once the activity has been
            // collected, so every message first checks it.
            activityRef = new WeakReference<IJPrinterSetupAPActivity>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            final IJPrinterSetupAPActivity activity = activityRef.get();
            // Messages that arrive while the activity is gone, not resumed or finishing are
            // dropped, not queued. onPause has already torn the flow down through finishSetupFlow,
            // so nothing waits for them.
            if ((activity == null) || !activity.resumed || activity.isFinishing()) {
                return;
            }

            final Bundle data = msg != null ? msg.getData() : null;
            if (data == null) {
                return;
            }

            // A message without msg_status reads as 0, so it takes the success branch of whichever
            // case matches.
            final int msgStatus = data.getInt("msg_status", 0);

            switch (msg.what) {
            // On status 0 the dialog is reset to a processing spinner before sendSetup, so the
            // next message finds a progress dialog to update. Status 2 cancels quietly. Any other
            // status shows an alert whose OK also cancels.
            case 0:
                if (msgStatus == 0) {
                    activity.progressDialog.reset();
                    activity.progressDialog.showProgress(activity.getString(R.string.n24_3_msg_processing),
                            activity.setupTarget.method == SetupTarget.SetupMethod.BLE_SETUP, -1);
                    activity.setupCommander.sendSetup();
                } else if (msgStatus == 2) {
                    activity.finishWithResult(RESULT_CANCELED);
                } else {
                    new CustomAlertDialog.Builder(activity)
                            .setMessage(R.string.n114_9_not_cableless_setup_mode)
                            .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    activity.finishWithResult(RESULT_CANCELED);
                                }
                            })
                            .create().show();
                }
                break;

            case 1:
                // Status 0 continues with startInfra. Status 2 cancels without a message. Every
                // other code goes to showSendError, which picks the text for -2 and -3.
                if (msgStatus == 0) {
                    activity.setupCommander.startInfra();
                } else {
                    if (msgStatus == 2) {
                        activity.finishWithResult(RESULT_CANCELED);
                    } else {
                        activity.showSendError(msgStatus);
                    }
                }
                break;

            case 2:
                if (msgStatus != 0) {
                    activity.showSendError(msgStatus);
                    break;
                }

                // The list is stored on the activity, not just used locally, because the BLE retry
                // in case 3 reopens the selection from this field.
                activity.apInfoList = (ApInfo[]) data.getParcelableArray("msg_apinfos");

                // With no access points, auto setup offers the direct-connection path instead.
                // Manual setup shows a no-AP alert whose dismissal ends the flow.
                if ((activity.apInfoList == null) || (activity.apInfoList.length == 0)) {
                    if (activity.autoSetup) {
                        activity.showConnectDirectlyPrompt();
                    } else {
                        activity.progressDialog.setDismissAction(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                activity.finishSetupFlow();
                            }
                        });
                        activity.progressDialog.showAlert(null, activity.getString(R.string.n56_15_setup_no_ap),
                                activity.getString(R.string.n7_18_ok), null);
                    }
                    break;
                }

                // Look for the AP this device is connected to.
                int index;
                // The search leaves index equal to the list length when nothing matches, the same
                // value used when no SSID is known, so both cases open the full list. Example:
                // list [A, B, C] with connected "B" gives index 1; connected "D" gives index 3,
                // and the list is shown.
                if (activity.connectedSsid == null) {
                    index = activity.apInfoList.length;
                } else {
                    for (index = 0; index < activity.apInfoList.length; index++) {
                        if (activity.apInfoList[index].ssid.equals(activity.connectedSsid)) {
                            break;
                        }
                    }
                }
                if (index == activity.apInfoList.length) {
                    activity.showApSelection(activity.apInfoList);
                    break;
                }

                // Offer the connected AP if its SSID matches.
                final ApInfo[] apInfos = activity.apInfoList;
                final int apIndex = index;
                activity.progressDialog.setDismissAction(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface pDialog) {
                        final int pState = activity.progressDialog.state;
                        // State 3 tries the matched AP directly. State 8 falls back to the full
                        // selection list.
                        if (pState == 3) {
                            // Start to connect printer with selected access point
                            activity.progressDialog.showProgress(activity.getString(R.string.n24_3_msg_processing),
                                    activity.setupTarget.method == SetupTarget.SetupMethod.BLE_SETUP, -1);
                            // Any error raised while connecting closes the flow only when it is
                            // dismissed in state 3.
                            activity.progressDialog.setErrorDismissAction(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(final DialogInterface dialog) {
                                    if (activity.progressDialog.state == 3) {
                                        activity.finishSetupFlow();
                                    }
                                }
                            });

                            if (apInfos == null || apInfos.length < apIndex) {
                                activity.progressDialog.showError(activity.getString(R.string.n17_11_msg_app_error));
                                return;
                            }

                            final ApInfo apInfo = apInfos[apIndex];
                            // An empty password is tried first. If validateKey accepts it for this
                            // auth type (returns 0), the AP is connected at once and kept in
                            // selectedApInfo for finishWithResult; otherwise the user is asked for
                            // a key. The assignment changes the shared ApInfo in the list.
                            apInfo.password = "";
                            if (SetupUtil.validateKey(apInfo.password, apInfo.auth) == 0) {
                                activity.selectedApInfo = apInfo;
                                activity.setupCommander.connect(apInfo);
                            } else {
                                activity.showPasswordPrompt(apInfos, apIndex);
                            }

                        } else if (pState == 8) {
                            activity.showApSelection(apInfos);
                        }
                    }
                });
                // The confirmation text and the SSID are separated by a blank line. The dismiss
                // action set above decides what happens when the user closes this message.
                String ssid = activity.getString(R.string.n114_12_msg_connect_to_ap) + "\n\n" + apInfos[index].ssid;
                activity.progressDialog.setMessage(ssid);
                break;

            case 3:
                // On success the error dialog is reused to show the success text. Dismissing it in
                // state 3 returns RESULT_OK, and with resultStatus still 0 finishWithResult then
                // includes the SSID and password.
                if (msgStatus == 0) {
                    // Record the result for analytics
                    AnalyticsTracker.getInstance().event("CablelessSendInfra").send();

                    activity.progressDialog.setErrorDismissAction(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            if (activity.progressDialog.state == 3) {
                                activity.finishWithResult(RESULT_OK);
                            }
                        }
                    });

                    activity.progressDialog.showError(activity.getString(
                            activity.setupTarget.method == SetupTarget.SetupMethod.BLE_SETUP
                                    ? R.string.n150_32_msg_success_ble_infra_setup
                                    : R.string.n56_10_setup_send_setting_ok));
                    break;
                }

                // A failed BLE send asks about the password. State 3 logs a retry and reopens the
                // AP list from the stored apInfoList; state 8 ends the flow. Other methods go
                // through showSendError.
                if (activity.setupTarget.method == SetupTarget.SetupMethod.BLE_SETUP) {
                    activity.progressDialog.setDismissAction(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            final int state = activity.progressDialog.state;
                            if (state == 3) {
                                // Record the result for analytics
                                AnalyticsTracker.getInstance().event("BLESetupRetry",
                                        AnalyticsTracker.describe(activity.setupTarget.infraSetting), 1).send();
                                activity.showApSelection(activity.apInfoList);
                            } else if (state == 8) {
                                activity.finishSetupFlow();
                            }
                        }
                    });
                    activity.progressDialog.setMessage(activity.getString(R.string.n152_3_ble_failed_printer_setup_infra_pw));

                } else {
                    activity.showSendError(msgStatus);
                }
                break;

            case 8:
                // Case 8 only resets the dialog and starts no further step.
                activity.progressDialog.reset();
                break;

            default:
                break;
            }
        }

    }

    /**
     * Prompts the user for the password of the selected AP.
     */
    public final void showPasswordPrompt(final ApInfo[] apInfos, final int apIndex) {
        // The dismiss action is set before showInput, so closing the input dialog is routed here.
        // State 3 submits the typed key; state 8 returns to the AP list.
        progressDialog.setDismissAction(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                final int state = IJPrinterSetupAPActivity.this.progressDialog.state;
                if (state == 3) {

                    final String password = ProgressDialogHelper.getInputText();
                    // Without a list there is no AP to connect. The disconnect error is shown with
                    // no error-dismiss action, so closing it does not end the flow from here.
                    if (apInfos == null) {
                        progressDialog.setErrorDismissAction(null);
                        progressDialog.showError(getString(R.string.n56_11_setup_send_setting_disconnect));
                        return;
                    }

                    final ApInfo apInfo = apInfos[apIndex];
                    apInfo.password = password;

                    String errorMessage = null;
                    // validateKey returns 0 for an acceptable key, which connects. -1 selects the
                    // WPA key error and -2 the WEP key error.
                    switch (SetupUtil.validateKey(apInfo.password, apInfo.auth)) {
                    case 0:
                        // Start to connect printer with selected access point
                        progressDialog.showProgress(getString(R.string.n24_3_msg_processing),
                                setupTarget.method == SetupTarget.SetupMethod.BLE_SETUP, -1);
                        selectedApInfo = apInfo;
                        setupCommander.connect(apInfo);
                        break;
                    case -1:
                        errorMessage = getString(R.string.n56_15_setup_wpa_key_error);
                        break;
                    case -2:
                        errorMessage = getString(R.string.n56_14_setup_wep_key_error);
                        break;
                    default:
                        break;
                    }

                    if (errorMessage != null) {
                        // Dismissing a key error in state 3 reopens this prompt for the same AP,
                        // so the user can retry until the key passes.
                        progressDialog.setErrorDismissAction(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                if (progressDialog.state == 3) {
                                    showPasswordPrompt(apInfos, apIndex);
                                }
                            }
                        });
                        progressDialog.showError(errorMessage);
                    }

                } else if (state == 8) {
                    showApSelection(apInfos);
                }
            }
        });

        ApInfo selectedApData = apInfos[apIndex];

        String ssid = getString(R.string.n56_19_setup_password_with_ssid) + "\n\n" + selectedApData.ssid;
        progressDialog.showInput(ssid);
    }

    /**
     * Cancels the setup flow and finishes the activity.
     */
    final void finishSetupFlow() {

        // Once direct setup has been launched, this does nothing. The onPause that runs when the
        // direct activity covers this one therefore cancels nothing, and the result arrives
        // through onActivityResult.
        if (!launchingDirect) {
            // An active command is cancelled. While resumed, a processing dialog is shown and its
            // dismissal returns RESULT_CANCELED. When not resumed, as when called from onPause,
            // the activity finishes at once, with a toast unless a connection dialog has already
            // told the user.
            if (setupCommander != null && setupCommander.isActive()) {
                setupCommander.cancel();
                if (resumed) {
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            finishWithResult(RESULT_CANCELED);
                        }
                    });
                    progressDialog.showProgress(getString(R.string.n24_3_msg_processing), false, -1);
                } else {
                    if (!connectDialogShown) {
                        ButtonHelper.showToast(getApplicationContext(),
                                getString(R.string.n69_1_proc_cancel));
                    }
                    finishWithResult(RESULT_CANCELED);
                }
            } else if (!isFinishing()) {
                finishWithResult(RESULT_CANCELED);
            }
        }
    }

    private void finishWithResult(final int resultCode) {
        final Intent data = new Intent();
        final SetupExtras extras = getSetupExtras(data);
        extras.resultStatus = resultStatus;

        // Credentials are returned only for RESULT_OK with resultStatus 0 and a chosen AP. The
        // direct path sets resultStatus 1 and clears selectedApInfo, so it never returns them.
        if ((resultCode == RESULT_OK) && (resultStatus == 0)
                && (selectedApInfo != null)) {
            extras.ssid = selectedApInfo.ssid;
            extras.password = selectedApInfo.password;
        }

        applyExtras(data, extras);

        setResult(resultCode, data);
        // super.finish is called directly because this class's own finish() throws.
        super.finish();
    }

    /**
     * Not supported; the activity finishes through {@link #finishWithResult(int)}.
     */
    @Override
    public void finish() {
        // Any finish() call, including one from shared or library code, fails here, so exits must
        // go through finishWithResult.
        throw new UnsupportedOperationException("Must use finishWithCurrentStatus(int resultCode)");
    }

    /**
     * Called when it pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The dialog is dismissed before finishSetupFlow runs, so its dismiss actions are not left
        // pointing at a paused screen.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        finishSetupFlow();
        // stop pairs with the start in onResume, so the monitor runs only while this activity is
        // in the foreground.
        ConnectionMonitor.stop();
    }

    /**
     * Called when the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Called when it resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ConnectionMonitor.start(this);
        // The dialog is restored after start, once the monitor is running again.
        progressDialog.restore();
    }

    /**
     * Called when activity created
     * @param savedInstanceState
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blank);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n67_19_infra_title_short);
        setSupportActionBar(toolbar);

        // All inputs come from the launching intent's SetupExtras. A missing target is a caller
        // error and stops creation.
        final SetupExtras extras = getSetupExtras(getIntent());

        setupTarget = extras.setupTarget;
        if (setupTarget == null) {
            throw new IllegalStateException("setup target cannot be null");
        }

        autoSetup = extras.autoSetup;
        if (autoSetup) {
            AnalyticsTracker.getInstance().event("CablelessExecAutoInfra").send();
        }

        connectedSsid = extras.connectedSsid;

        progressDialog = new ProgressDialogHelper(this);

        // This default listener ends the flow only in state 8. Steps that need other behaviour
        // install their own dismiss actions.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                switch (progressDialog.state) {
                case 8:
                    finishSetupFlow();
                    break;
                default:
                    break;
                }
            }
        });

        // resultStatus starts at 0, and only the direct-setup result changes it.
        resultStatus = 0;

        // The handler holds the activity weakly, and SetupCommand reports each step to it.
        setupCommander = new SetupCommand(this, new ActivityHandler(this),
                setupTarget,
                SetupEnvironment.getInstance());

        // Cableless setup needs cablelessInfo. Every other method needs both infraSsid and
        // infraSetting. Each branch shows the wait dialog before starting its command, so the
        // first message finds a dialog to replace.
        if (setupTarget.method == SetupTarget.SetupMethod.CABLELESS_SETUP) {
            if (setupTarget.cablelessInfo == null) {
                throw new IllegalStateException();
            }
            progressDialog.showProgress(getString(R.string.n13_4_msg_wait), true, -1);
            setupCommander.startCableless();
        } else {
            if ((setupTarget.infraSsid == null) || (setupTarget.infraSetting == null)) {
                throw new IllegalStateException();
            }
            progressDialog.showProgress(getString(R.string.n13_4_msg_wait), true, -1);
            setupCommander.startInfra();
        }
    }

    /**
     * Shows list of AP and handles the selection.
     */
    public final void showApSelection(final ApInfo[] apInfoList) {

        // SSIDs are added in list order, so a selected position indexes straight back into
        // apInfoList.
        final ArrayList<String> ssidList = new ArrayList<String>();
        ssidList.clear();
        for (ApInfo apInfo : apInfoList) {
            ssidList.add(apInfo.ssid);
        }

        String message = null;
        // The no-favorite note appears only during auto setup when the command has no favorite AP.
        if (autoSetup && setupCommander.isFavoriteEmpty()) {
            message = getString(R.string.n114_11_no_favorite_ap);
        }

        progressDialog.showApList(getString(R.string.n56_7_setup_select_ap_title),
                getString(R.string.n114_10_select_ap),
                R.drawable.id1112_01,
                message,
                ssidList, new ApSelectionListener() {

                    @Override
                    public void onApSelected(final int position) {
                        // A selected AP goes through the same empty-password attempt as the
                        // matched AP in the handler: it connects at once if validateKey accepts an
                        // empty key, and otherwise opens the password prompt.
                        progressDialog.showProgress(getString(R.string.n24_3_msg_processing),
                                setupTarget.method == SetupTarget.SetupMethod.BLE_SETUP, -1);
                        progressDialog.setErrorDismissAction(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                if (progressDialog.state == 3) {
                                    finishSetupFlow();
                                }
                            }
                        });

                        if ((apInfoList == null) || (apInfoList.length < position)) {
                            progressDialog.showError(getString(R.string.n17_11_msg_app_error));
                            return;
                        }
                        final ApInfo apInfo = apInfoList[position];
                        apInfo.password = "";

                        if (SetupUtil.validateKey(apInfo.password, apInfo.auth) == 0) {
                            selectedApInfo = apInfo;
                            setupCommander.connect(apInfo);
                        } else {
                            showPasswordPrompt(apInfoList, position);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling during auto setup with no favorites offers the direct path
                        // instead of ending. Otherwise the cancel is logged, with an event name
                        // that depends on autoSetup, and the flow ends.
                        if (autoSetup && setupCommander.isFavoriteEmpty()) {
                            showConnectDirectlyPrompt();
                        } else {
                            AnalyticsTracker.getInstance().event(autoSetup
                                    ? "CablelessExecAutoInfraCancel"
                                    : "CablelessExecInfraCancel").send();
                            finishSetupFlow();
                        }
                    }
                });
    }

    /**
     * Asks the user whether to set up the printer by connecting to it directly.
     */
    private void showConnectDirectlyPrompt() {
        progressDialog.setDismissAction(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                final int state = progressDialog.state;
                if (state == 3) {

                    AnalyticsTracker.getInstance()
                            .event("CablelessExecAutoInfraDirect").send();
                    // The flag is set before startActivityForResult so the following onPause does
                    // not cancel or finish this activity.
                    launchingDirect = true;

                    // The new intent copies the original extras and adds the job-mode flag, which
                    // is true only for cableless setup.
                    final Intent data = newIntent(getIntent());
                    // Flag indicating whether the target printer is job mode printer or not.
                    data.putExtra("params.IS_PRINTER_JOB_MODE",
                            setupTarget.method == SetupTarget.SetupMethod.CABLELESS_SETUP);

                    SetupExtras extras = getSetupExtras(getIntent());

                    data.setClass(IJPrinterSetupAPActivity.this, IJPrinterSetupDirectActivity.class);

                    extras.setupTarget = setupTarget;
                    applyExtras(data, extras);

                    // Request code 100 is the one onActivityResult matches.
                    startActivityForResult(data, 100);

                } else if (state == 8) {
                    finishSetupFlow();
                }

            }
        });
        progressDialog.setMessage(getString(R.string.n114_13_msg_connect_directly));
    }

    /**
     * Receives result from IJPrinterSetupDirectActivity.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 100:
            // The direct activity's result code is forwarded unchanged. resultStatus 1 and a null
            // selectedApInfo make sure no SSID or password is attached.
            resultStatus = 1;
            selectedApInfo = null;
            finishWithResult(resultCode);
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    /**
     * Shows the error dialog for a failed setup step.
     */
    private void showSendError(final int errorCode) {

        String errorMsg;

        switch (errorCode) {
        case -2:
            // Check connection true or not
            if (ConnectionChecker.checkConnection(this) == 0) {
                progressDialog.setErrorDismissAction(null);
                progressDialog.reset();
                AlertDialog dialog = ConnectDialogFactory.create(IJPrinterSetupAPActivity.this,
                        null, MessageResolver.resolveMessage(IJPrinterSetupAPActivity.this));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        finishSetupFlow();
                    }
                });
                dialog.show();
                connectDialogShown = true;
                return;
            }

            // When the check returns anything but 0, -2 falls back to the disconnect message.
            errorMsg = getString(R.string.n56_11_setup_send_setting_disconnect);
            break;
        case -3:
            errorMsg = getString(R.string.n56_12_setup_send_setting_used);
            break;

        default:
            errorMsg = getString(R.string.n55_6_rom_agree_send_ng);
        }

        // Every error text shown here ends the flow when dismissed in state 3.
        progressDialog.setErrorDismissAction(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (progressDialog.state == 3) {
                    finishSetupFlow();
                }
            }
        });
        progressDialog.showError(errorMsg);
    }
}
