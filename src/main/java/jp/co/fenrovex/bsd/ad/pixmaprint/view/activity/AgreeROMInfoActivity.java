package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.Activity;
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

import bc.DismissListenerWrapper;
import bc.ProgressHelper;
import db.PliSettingLogger;
import app.printer.select2.NonCancelableDialogFragment;
import fa.AgreementSender;
import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogBuilder;
import android.app.ProgressDialog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.printer.notify.PrinterSettings;
import oa.SessionManager;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;
import printer.Printer;

/**
 * <pre>
 *  The activity displays the agreement confirmation screen and send the PLI
 *  setting to the printer.
 * </pre>
 *
 */
public class AgreeROMInfoActivity extends BaseActivity {
    /**
     * Connected printer read in onCreate. The agreement is sent to it, and its PLI setting is
     * updated when the send reports 0.
     */
    public PrinterDevice printerInfo;
    public IjPrinterManager printerStore;
    public boolean unknownAgreeInfo = false;   // does not know whether the printer is agreed
    public boolean fromTouch = false;          // from Agreement setting menu
    public boolean showQuestionnaire = false;  // this share should display the dialog of the questionnaire

    // Ikkyu process share
    public boolean fromIkkyuButton = false;                // call from the ikkyu button
    public ProgressHelper progressHelper = null;           // progress helper
    public final AgreementSender agreementSender = new AgreementSender();
    /**
     * Keeps SessionManager hold and release paired. It is released in onPause when finishing or in
     * onDestroy, whichever runs first, and cleared so the second does nothing.
     */
    public boolean sessionHeld = false;                    // is the session held?
    /**
     * Value written to the printer's PLI setting on a 0 result. It is set right before each send:
     * 3 for agree, 2 for disagree.
     */
    public int pendingAgreementType;                       // Agreement Type
    public String resultMessage = null;                    // result message in the agreement
    public boolean fromConnectIdProcess = false;           // Is it from the Connect ID management
    public boolean fromCloudButton = false;

    /**
     * The agreement send callback (call from non-UI thread)
     */
    public final AgreementSender.AgreementCallback sendCallback = new SendCallback(this);

    /**
     * Called when a key event is dispatched.
     * @param event KeyEvent detected [nullable]
     * @return boolean Is event handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // A null event is reported as not handled instead of being passed to the base class.
        if (event == null) {
            return false;
        }
        // While the printer's agreement state is unknown, Back is consumed, so the user must
        // choose Agree or Do Not Agree.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (unknownAgreeInfo) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agree_rom_info);
        View.OnClickListener click;
        Intent intent = getIntent();
        unknownAgreeInfo = intent.getBooleanExtra(
                "unknown.agree.info", false);
        // Unlike the other flags this defaults to true, so a caller that omits the extra is
        // treated as coming from the settings menu.
        fromTouch = intent.getBooleanExtra("from.touch", true);

        // The questionnaire share
        showQuestionnaire = intent.getBooleanExtra("show.questionnaire", false);

        // Ikkyu process share
        fromIkkyuButton = intent.getBooleanExtra("from.ikkyu.button", false);
        fromConnectIdProcess = intent.getBooleanExtra("from.connect.id.process", false);
        fromCloudButton = intent.getBooleanExtra("from.cloud.button", false);

        // Get the connected printer information

        printerStore = new IjPrinterManager(this);
        Printer qResult = printerStore.getCurrentPrinter();
        if (!(qResult instanceof PrinterDevice)) {
            // Close this activity if no printer information is available.
            finish();
            return;
        }
        printerInfo = (PrinterDevice) qResult;

        //create helper
        progressHelper = new ProgressHelper(this);

        // Set the title and warning
        final PrinterSettings analytics = PrinterSettings.getInstance();
        // Type 2, the Ikkyu button and Connect ID all get the same screen: a different title, a
        // hidden nickname, the 2023 body text and a confirmation before disagreeing.
        int agreementType = printerInfo.getPliAgreementType();
        int titleId = R.string.n54_4_rom_gather_agree;

        // agreement type 2 is the version 2 agreement
        if(agreementType == 2
                || fromIkkyuButton
                || fromConnectIdProcess){
            AnalyticsLogger.logScreenView("WebServiceSetting");
            titleId = R.string.n115_8_general_eula_msg_2018_title;

            //analytics PLI2
            if( !unknownAgreeInfo && fromTouch) {
                // Only a menu show for a printer whose agreement is known is logged as a manual
                // show. Everything else counts as an automatic show.
                PliSettingLogger.log(printerInfo, PrinterSettings.getInstance(), "PLI2Show", 1);
            } else {
                PliSettingLogger.log(printerInfo, PrinterSettings.getInstance(), "PLI2AutoShow", 1);
            }
        }else{
            AnalyticsLogger.logScreenView("PLISetting");
        }

        // Set title text
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(titleId);

        // Set printer name
        textView = (TextView) findViewById(R.id.title_printer_name);
        textView.setText(printerInfo.getNickname());
        if(agreementType == 2
                || fromIkkyuButton
                || fromConnectIdProcess){
            textView.setVisibility(View.GONE);
        }

        // Set "Do Not Agree" Button
        textView = (TextView) findViewById(R.id.btnNotAgree);
        // The Disagree listener receives the type read here and does not read it from the printer
        // again.
        click = new DisagreeClickListener(this, agreementType, analytics);
        textView.setOnClickListener(click);

        // Set "Agree" Button
        textView = (TextView) findViewById(R.id.btnAgree);
        click = new View.OnClickListener() { public void onClick(final View v) {
            String printerDetail = PrinterSettings.getModelDisplayName(printerInfo);
            // Event names depend on how the screen was reached and on type 2.
            // DisagreeClickListener tests the same condition the other way round.
            if(unknownAgreeInfo || !fromTouch) {
                if(agreementType == 2){
                    analytics.addHistory(1, "PLI2AutoShowAgree", printerDetail);
                    analytics.initStorage();
                } else {
                    analytics.addHistory(1, "PLIAgree2", printerDetail);
                    analytics.initStorage();
                }
            } else {
                if (agreementType == 2) {
                    analytics.addHistory(1, "PLI2Agree", printerDetail);
                    analytics.initStorage();
                } else {
                    analytics.addHistory(1, "PLIAgree", printerDetail);
                    analytics.initStorage();
                }
            }

            // No send is made here. Success is reported straight to the callback, which posts
            // result 0 to the UI thread.
            if (fromIkkyuButton && (agreementType == 1)) {
                resultMessage = String.format(
                        getString(R.string.n55_5_rom_agree_send_ok),
                        getString(R.string.n115_4_extended_survey_msg_new_agree));
                sendCallback.onSendResult(0);
            } else {

                // The cloud flag is checked first, so its text wins when Connect ID is also set.
                if (fromCloudButton) {
                    progressHelper.showProgress(
                            getString(R.string.n90_3_server_connect_processing), true);
                } else if (fromConnectIdProcess) {
                    progressHelper.showProgress(
                            getString(R.string.n13_4_msg_wait), true);
                } else {
                    progressHelper.showProgress(
                            getString(R.string.n24_3_msg_processing), true);
                }

                resultMessage = String.format(
                        getString(R.string.n55_5_rom_agree_send_ok),
                        getString(R.string.n115_4_extended_survey_msg_new_agree));

                // agreement value 3: agree
                pendingAgreementType = 3;
                // The result arrives on a non-UI thread through sendCallback.
                agreementSender.send(3, printerInfo, sendCallback);
            }

            // Analytics and the questionnaire result are set now, without waiting for the send to
            // finish.
            if (agreementType == 2
                    || fromIkkyuButton || fromConnectIdProcess) {
                sendAgreementResult(AgreeROMInfoActivity.this, analytics, true);
            }

            // send the agreement result to screen (callback)
            if (fromIkkyuButton) {
                Intent intent = new Intent();
                intent.putExtra("from.ikkyu.button", true);
                setResult(Activity.RESULT_OK, intent);

            }
            // setResult keeps only the last call. When several flags are true, this replaces both
            // the Ikkyu result and the questionnaire result set above.
            if (fromConnectIdProcess) {
                Intent intent = new Intent();
                intent.putExtra("from.connect.id.process", true);
                setResult(Activity.RESULT_OK, intent);
            }

            AnalyticsLogger.logScreenView("Agree");
        } };
        textView.setOnClickListener(click);

        // display agreement text
        textView = (TextView) findViewById(R.id.textAgreeContents);
        if (agreementType  == 2 || fromIkkyuButton || fromConnectIdProcess) {
            textView.setText(R.string.msg_for_using_services_2023);
        } else {
            textView.setText(getString(R.string.n115_7_general_eula_msg_2018));
        }

        // Only when progressHelper.state is 8 is the running send cancelled and dialog 1 shown.
        // SendCallback dismisses and removes dialog 1.
        progressHelper.dismissListener =
                new DismissListenerWrapper(progressHelper, new DialogInterface.OnDismissListener() {
                    public void onDismiss(final DialogInterface dialog) {
                        if (progressHelper.state == 8) {
                            // cancel currently executing processes.
                            agreementSender.cancel();
                            showDialog(1);
                        }
                    }
                });
    }

    /**
     * Reports the agreement result and sets the questionnaire result if needed.
     * @param instance activity
     * @param analytics analytics logger
     * @param agree (true: Agree, false: Disagree)
     */
    public static void sendAgreementResult(AgreeROMInfoActivity instance, PrinterSettings analytics, boolean agree) {

        // Runs whether or not the questionnaire flag is set.
        analytics.setAgreed(agree);

        // The Intent carries only the flag, not which choice was made.
        if (instance.showQuestionnaire) {
            // put flag if an agreement was clicked.
            Intent intent = new Intent();
            intent.putExtra("show.questionnaire", true);
            instance.setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * To prepare dialog
     * @param id dialog id
     */
    @Override
    public Dialog onCreateDialog(final int id) {

        // Ids other than 0 and 1 return the base class's dialog unchanged.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        case 0:
            // session could not be held
            dialog = new AlertDialogBuilder(this)
                .setMessage(R.string.n17_10_msg_used)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog2, final int which) {
                        // The screen cannot continue without the session, so OK closes it.
                        finish();
                    }
                })
                .create();
            break;
        case 1:
            // canceling progress
            dialog = new ProgressDialog(this);
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setMessage(getString(R.string.n30_1_canceling));
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * Sets the window pixel format.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * This method is called when resuming the activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        progressHelper.resume();

        // Hold the session if not held.
        if (!sessionHeld) {
            // If hold fails, sessionHeld stays false, so every resume retries and may show dialog
            // 0 again.
            if (SessionManager.hold()) {
                sessionHeld = true;
            } else {
                showDialog(0);
            }
        }

        // Close the activity if no printer information is available.
        if (printerInfo == null) {
            finish();
        }
    }

    /**
     * This method is called prior to stopping activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressHelper != null) {
            progressHelper.pause();
        }
        // A pause that is not finishing keeps the session held.
        if (isFinishing() && sessionHeld) {
            SessionManager.release();
            sessionHeld = false;
        }
    }

    /**
     * Activity destroyed
     */
    @Override
    public void onDestroy() {
        // Covers destruction without a finishing pause. sessionHeld prevents a second release.
        if (sessionHeld) {
            SessionManager.release();
            sessionHeld = false;
        }

        super.onDestroy();
    }

    /**
     * Called when menu function selected. <br>
     * @param item MenuItem selected. [nullable] */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The menu and its items work only when the screen was opened from the settings menu.
        return fromTouch && super.onOptionsItemSelected(item);
    }

    /**
     * Called when menu is displayed.  <br>
     * @param menu Menu created. [nullable]
    * */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        return fromTouch && super.onCreateOptionsMenu(menu);
    }

    /**
     * Shown for result -1, and OK closes the activity. The message switches when the
     * isConnectIdPricess argument is true.
     */
    public static class DisconnectDialogFragment extends NonCancelableDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int message = R.string.n55_7_rom_agree_send_disconnect;

            Bundle b = getArguments();
            if (b != null) {
                // This key must match the one ResultRunnable puts, spelling included.
                if (b.getBoolean("isConnectIdPricess")) {
                    message = R.string.n56_11_setup_send_setting_disconnect;
                }
            }

            return new AlertDialogBuilder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            ((AgreeROMInfoActivity) getActivity()).finish();

                        }
                    }).create();
        }

    }
}
