/*
 * Shows the agreement screen for the stored printer and records whether the user agrees to data
 * collection. onCreate reads the launch flags, loads the printer, picks PLI or web-service wording
 * from the printer's PLI agreement type and the flags, and wires up the two buttons. Both buttons
 * log analytics, then either call AgreementManager.send with code 3 (agree) or 2 (disagree), or
 * report success at once. sendCallback moves each result to ResultRunnable on the UI thread.
 * onResume, onPause and onDestroy hold a CopyCounter session, and a failed acquire shows dialog 0,
 * which finishes the activity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import agreement.AgreementManager;
import printer.PrinterDevice;
import printer.PrinterInfoLoader;
import analytics.AnalyticsEvent;
import analytics.CopyCounter;
import analytics.ScreenTracker;
import tracking.AnalyticsTracker;
import printer.Printer;
import logging.MovieAssistLogger;
import app.dialog.AlertDialogBuilder;
import dialog.ProgressDialogBuilder;
import app.dialogbase.BaseDialogFragment;
import helper.AgreementDialogHelper;
import helper.DismissForwarder;

/**
 * Agreement activity for EULA, Privacy Policy, and data collection consent.
 */
public class AgreeROMInfoActivity extends BaseActivity {

    // ---- Intent extras ----
    public boolean unknownAgreeInfo = false;

    /** True when triggered from touch UI; false when triggered automatically. */
    public boolean fromTouch = false;

    /** True when the questionnaire should be shown after agreement. */
    public boolean showQuestionnaire = false;

    /** True when triggered from the IKKYU registration flow. */
    public boolean fromIkkyuButton = false;

    /** True when triggered from the Connect ID registration flow. */
    public boolean fromConnectIdProcess = false;

    /** True when launched from the cloud button. */
    public boolean fromCloudButton = false;

    // ---- Sending state ----
    public PrinterDevice   printerInfo;
    /**
     * The agreement code awaiting a send result: 3 after Agree, 2 after Disagree. ResultRunnable
     * writes it to printerInfo on success.
     */
    public int             pendingAgreementType;
    /**
     * Stays null when onCreate returns early because no PrinterDevice was loaded; onPause checks
     * for that case.
     */
    public AgreementDialogHelper progressDialog = null;

    /**
     * One sender per activity; the dismiss forwarder in onCreate resets it when the helper is
     * dismissed in state 8.
     */
    public final AgreementManager agreementSender = new AgreementManager();
    /**
     * Every send and every immediate success report goes through this callback, which ignores
     * results once the activity is finishing.
     */
    public final AgreementManager.AgreementCallback sendCallback = new AgreeROMInfoActivity$ResultCallback(this);

    /**
     * True while this activity holds a CopyCounter session. It ensures release happens once,
     * either in onPause when finishing or in onDestroy.
     */
    public boolean sessionStarted = false;
    /**
     * Prepared before a send or an immediate report and shown by ResultRunnable on success.
     */
    public String  resultMessage  = null;

    // -------------------------------------------------------------------------

    /** Records the agreement state and requests the questionnaire if needed. */
    public static void setAgreementResult(AgreeROMInfoActivity activity, AnalyticsEvent analytics, boolean agreed) {
        // Called with true by the Agree handler and with false by the disagree confirmation OK
        // handler.
        analytics.setAgreed(agreed);
        if (activity.showQuestionnaire) {
            Intent result = new Intent();
            result.putExtra("show.questionnaire", true);
            // -1 is Activity.RESULT_OK. A later setResult in the Agree handler replaces this
            // intent, questionnaire extra included.
            activity.setResult(-1, result);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent == null) {
            return false;
        }
        // Block BACK when the agreement info is unknown.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && unknownAgreeInfo) {
            // Consuming BACK here means the screen can't be left with the back key while
            // unknownAgreeInfo is set; all other keys pass through.
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the window surface to the 32-bit RGBA format.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_rom_info);

        final Intent intent = getIntent();
        unknownAgreeInfo      = intent.getBooleanExtra("unknown.agree.info",        false);
        // This flag defaults to true, so an intent without the extra counts as a touch launch;
        // every other flag defaults to false.
        fromTouch             = intent.getBooleanExtra("from.touch",                true);
        showQuestionnaire     = intent.getBooleanExtra("show.questionnaire",        false);
        fromIkkyuButton       = intent.getBooleanExtra("from.ikkyu.button",         false);
        fromConnectIdProcess  = intent.getBooleanExtra("from.connect.id.process",   false);
        fromCloudButton       = intent.getBooleanExtra("from.cloud.button",         false);

        Printer printer = new PrinterInfoLoader(this).load();
        // This also covers a null result, since instanceof is false for null; the activity then
        // finishes before building its UI.
        if (!(printer instanceof PrinterDevice)) {
            finish();
            return;
        }
        printerInfo = (PrinterDevice) printer;

        progressDialog = new AgreementDialogHelper(this);

        // The same AnalyticsEvent is shared with the disagree listener and the agree handler
        // below.
        final AnalyticsEvent analytics = AnalyticsEvent.getInstance();

        // ---- Determine mode: PLI vs. Web Service ----
        int pliType = printerInfo.getPliAgreementType();
        int titleRes;

        // The web-service wording applies to PLI type 2 or either registration flow. For example,
        // type 1 launched with fromConnectIdProcess still gets the general EULA title and a hidden
        // printer name.
        if (pliType == 2 || fromIkkyuButton || fromConnectIdProcess) {
            titleRes = R.string.n115_8_general_eula_msg_2018_title;
            ScreenTracker.trackScreen("WebServiceSetting");
            AnalyticsTracker.trackPage("WebServiceSetting");

            if (unknownAgreeInfo || !fromTouch) {
                MovieAssistLogger.logEvent(printerInfo, AnalyticsEvent.getInstance(), "PLI2AutoShow", 1);
            } else {
                MovieAssistLogger.logEvent(printerInfo, AnalyticsEvent.getInstance(), "PLI2Show", 1);
            }
        } else {
            titleRes = R.string.n54_4_rom_gather_agree;
            ScreenTracker.trackScreen("PLISetting");
            AnalyticsTracker.trackPage("PLISetting");
        }

        ((TextView) findViewById(R.id.title_text)).setText(titleRes);
        final TextView printerNameView = (TextView) findViewById(R.id.title_printer_name);
        printerNameView.setText(printerInfo.getNickname());
        if (pliType == 2 || fromIkkyuButton || fromConnectIdProcess) {
            printerNameView.setVisibility(View.GONE);
        }

        // pliType becomes the listener's agreementType; the listener owns logging, sending and the
        // confirmation dialog for disagree.
        findViewById(R.id.btnNotAgree).setOnClickListener(
                new AgreeROMInfoActivity$DisagreeClickListener(this, pliType, analytics));

        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String branchLabel = AnalyticsEvent.getDeviceLabel(printerInfo);

                // Log agreement event.
                if (unknownAgreeInfo || !fromTouch) {
                    if (pliType == 2) {
                        analytics.record("PLI2AutoShowAgree", branchLabel, 1);
                        analytics.send();
                    } else {
                        analytics.record("PLIAgree2", branchLabel, 1);
                        analytics.send();
                    }
                } else {
                    if (pliType == 2) {
                        analytics.record("PLI2Agree", branchLabel, 1);
                        analytics.send();
                    } else {
                        analytics.record("PLIAgree", branchLabel, 1);
                        analytics.send();
                    }
                }

                // Flows that require an immediate server send.
                if (pliType != 1 || !fromIkkyuButton) {
                    // This path sends unless pliType is 1 in the fromIkkyuButton flow. In that
                    // case sendCallback.onResult(0) runs on the UI thread, so the result dialog
                    // appears before the code below runs.
                    if (fromCloudButton) {
                        progressDialog.show(getString(R.string.n90_3_server_connect_processing), true);
                    } else if (fromConnectIdProcess) {
                        progressDialog.show(getString(R.string.n13_4_msg_wait), true);
                    } else {
                        progressDialog.show(getString(R.string.n24_3_msg_processing), true);
                    }
                    resultMessage = String.format(
                            AgreeROMInfoActivity.this.getString(R.string.n55_5_rom_agree_send_ok),
                            AgreeROMInfoActivity.this.getString(R.string.n115_4_extended_survey_msg_new_agree));
                    // Stored before send so that the success path saves 3 as the printer's PLI
                    // agreement.
                    pendingAgreementType = 3;
                    agreementSender.send(3, printerInfo, sendCallback);
                } else {
                    // IKKYU flow: report OK immediately without server send.
                    resultMessage = String.format(
                            AgreeROMInfoActivity.this.getString(R.string.n55_5_rom_agree_send_ok),
                            AgreeROMInfoActivity.this.getString(R.string.n115_4_extended_survey_msg_new_agree));
                    sendCallback.onResult(0);
                }

                // Record agreed state for PLI2 / IKKYU / ConnectId.
                if (pliType == 2 || fromIkkyuButton || fromConnectIdProcess) {
                    // Writes agreed=true to analytics and, when showQuestionnaire is set, returns
                    // RESULT_OK with the questionnaire extra.
                    setAgreementResult(AgreeROMInfoActivity.this, analytics, true);
                    if (fromIkkyuButton) {
                        ScreenTracker.getInstance().logEvent(
                                "AgreeToInfoCollection", printerInfo.getModelName(), 1L);
                    }
                }

                // Notify the caller.
                if (fromIkkyuButton) {
                    Intent result = new Intent();
                    result.putExtra("from.ikkyu.button", true);
                    setResult(-1, result);
                }
                // setResult keeps only its last call. When both flags hold, the connect-ID intent
                // is what the caller receives, and any questionnaire extra set above is replaced.
                if (fromConnectIdProcess) {
                    Intent result = new Intent();
                    result.putExtra("from.connect.id.process", true);
                    setResult(-1, result);
                }
                ScreenTracker.trackScreen("Agree");
                AnalyticsTracker.trackPage("Agree");
            }
        });

        // Display the agreement text matching the current mode.
        TextView agreeContentsView = (TextView) findViewById(R.id.textAgreeContents);
        if (pliType == 2 || fromIkkyuButton || fromConnectIdProcess) {
            // The language is taken from a localized resource string; the Japanese value selects
            // the Japanese privacy page.
            final boolean isJapanese = getString(R.string.canonprivacypolicy_filename)
                    .equalsIgnoreCase("canonprivacypolicy_ja");
            final String privacyUrl = isJapanese
                    ? "https://vendor.example/ja/privacy/apps.html"
                    : "https://vendor.example/en/privacy/apps.html";
            // The resource's format placeholder receives the chosen privacy page address.
            agreeContentsView.setText(String.format(
                    getString(R.string.msg_for_using_services_2021), privacyUrl));
        } else {
            agreeContentsView.setText(getString(R.string.n115_7_general_eula_msg_2018));
        }

        progressDialog.alternateDismissListener = new DismissForwarder(progressDialog,
                new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // State 8: stop the pending send and show the canceling dialog.
                if (progressDialog.state == 8) {
                    // The sender is reset before dialog 1 is shown; ResultRunnable dismisses and
                    // removes dialog 1 for every code it handles.
                    agreementSender.reset();
                    showDialog(1);
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Ids other than 0 and 1 keep the dialog from the base implementation.
        Dialog dialog = super.onCreateDialog(id);
        if (id == 0) {
            // Dialog 0 is shown when no CopyCounter session can be acquired; its OK button
            // finishes the activity.
            dialog = new AlertDialogBuilder(AgreeROMInfoActivity.this)
                    .setMessage(R.string.n17_10_msg_used)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .create();
        } else if (id == 1) {
            // Dialog 1 is the canceling progress shown after a dismissal in state 8.
            dialog = new ProgressDialogBuilder(this);
            ((ProgressDialogBuilder) dialog).setMessage(this.getString(R.string.n30_1_canceling));
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu exists only for touch launches; automatic launches return false and get
        // no menu.
        return fromTouch && super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // This covers destruction without a finishing pause, such as a configuration change, where
        // onPause kept the session.
        if (sessionStarted) {
            CopyCounter.release();
            sessionStarted = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Menu items are ignored on automatic launches, matching onCreateOptionsMenu.
        return fromTouch && super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.pause();
        }
        // Releasing here frees the session before onDestroy; clearing sessionStarted stops
        // onDestroy from releasing it a second time.
        if (isFinishing() && sessionStarted) {
            CopyCounter.release();
            sessionStarted = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        progressDialog.resume();

        if (!sessionStarted) {
            // When acquire fails, dialog 0 is shown. If the activity is still open at the next
            // onResume, it tries again.
            if (CopyCounter.acquire()) {
                sessionStarted = true;
            } else {
                showDialog(0);
            }
        }

        // printerInfo is null only when onCreate returned before assigning it.
        if (printerInfo == null) {
            finish();
        }
    }

    // =========================================================================

    public static class DisconnectDialogFragment extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            boolean isConnectIdProcess = false;

            final Bundle args = getArguments();
            // The key is spelled isConnectIdPricess, matching what ResultRunnable puts; the two
            // must change together.
            if (args != null && args.getBoolean("isConnectIdPricess")) {
                isConnectIdProcess = true;
            }

            // Connect-ID launches get the setup-disconnect message and all others the
            // agreement-send disconnect message; OK finishes the host activity.
            return new AlertDialogBuilder(getActivity())
                    .setMessage(isConnectIdProcess ? R.string.n56_11_setup_send_setting_disconnect
                            : R.string.n55_7_rom_agree_send_disconnect)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        // The host is cast to AgreeROMInfoActivity; ResultRunnable shows this
                        // fragment only from that activity.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AgreeROMInfoActivity) getActivity()).finish();
                        }
                    })
                    .create();
        }
    }

}
