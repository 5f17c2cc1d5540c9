/*
 * Shows the analysis-consent question, or asks whether to send the usage log, depending on the
 * UiMode passed in the "params.ALM_UI_MODE" extra. The static checkLogSending runs from the home
 * screen and decides whether to open this screen and in which mode; when sending is automatic it
 * starts the upload directly instead. In onCreate, the two RESEARCH modes give each button a
 * listener object chosen by mode, while CONFIRMSEND buttons either start the upload and close or
 * just close. The back key is swallowed in RESEARCH_FIRSTTIME and CONFIRMSEND, so only the buttons
 * end those screens.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import dialog.DialogHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import listener.AlmAgreeListener;
import listener.AlmAgreeServiceListener;
import listener.AlmDisagreeListener;
import listener.AlmDisagreeServiceListener;
import setup.AppInitializer;
import app.agreement.AgreementManager;
import app.agreement.AgreementState;
import app.analytics.AnalyticsLogger;
import app.log.upload.LogBuffer;
import app.printer.notify.PrinterSettings;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.AlmSendIntentService;

public class AlmActivity extends BaseActivity {

    /**
     * The mode travels as a Serializable intent extra and selects the texts, the button listeners
     * and whether back is blocked.
     */
    public enum UiMode {
        RESEARCH_FIRSTTIME,
        RESEARCH_SETAGAIN,
        CONFIRMSEND;
    }

    public static final int UI_MODE_DEFAULT = 0;

    /** 
     * UIモード。onCreate時にIntentから取得 
     */
    public UiMode mode;

    /**
     * The home screen's start: with no analysis answer yet this screen asks for it; with consent and
     * a usage history (prints or scans in the usage log) the log is sent at once when sending is
     * automatic, else this screen asks to send it.
     */
    public static void checkLogSending(Activity home) {
        AgreementState consent = AgreementManager.INSTANCE.getAnalysisAgreement();
        UiMode next = null;
        // With consent not yet set, the first-time question is shown. A state of AGREE without any
        // print or scan history, or any other consent state, leaves next null, so nothing is
        // started.
        if (consent == AgreementState.NOT_SET) {
            next = UiMode.RESEARCH_FIRSTTIME;
        } else if (consent == AgreementState.AGREE && (hasHistory("PrintTimes") || hasHistory("ScanTimes"))) {
            // The "alm" preferences key defaults to false, so a missing key leads to the
            // confirmation screen rather than a silent upload.
            if (home.getSharedPreferences("alm", MODE_PRIVATE).getBoolean("alm.autosending", false)) {
                sendLog(home);
                return;
            }
            next = UiMode.CONFIRMSEND;
        }
        if (next != null) {
            home.startActivity(new Intent(home, AlmActivity.class).putExtra("params.ALM_UI_MODE", next));
        }
    }

    private static boolean hasHistory(String name) {
        // True when LogBuffer.processLogText finds a non-null entry under the given name in the
        // log at PrinterSettings' almPath.
        return LogBuffer.processLogText(PrinterSettings.getInstance().almPath, name) != null;
    }

    /** Starts the upload of the usage log. */
    public static void sendLog(Context context) {
        // The service is started with the boolean extra "key_alm" set to true; this screen does
        // not wait for the result.
        context.startService(new Intent(context, AlmSendIntentService.class).putExtra("key_alm", true));
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // The window surface is switched to 32-bit RGBA once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        mode = (UiMode) intent.getSerializableExtra("params.ALM_UI_MODE");

        // Without a mode extra the activity closes before any layout is set, so no view lookups or
        // listeners run.
        if (mode == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_alm);
        TextView almTitleText = (TextView) findViewById(R.id.id_alm_title);
        TextView almContentText = (TextView) findViewById(R.id.text_alm);
        View multiUnderline = findViewById(R.id.underline_alm);
        TextView btnAgree = (TextView) findViewById(R.id.id_alm_agree_button);
        TextView btnDisAgree = (TextView) findViewById(R.id.id_alm_disagree_button);

        AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();

        Application app = this.getApplication();
        new AppInitializer(app);

        // The two RESEARCH modes ask for the analysis agreement; CONFIRMSEND asks to send the usage
        // log now.
        switch (mode) {
            case RESEARCH_FIRSTTIME:
            case RESEARCH_SETAGAIN:
                String title = this.getString(R.string.n115_8_general_eula_msg_2018_title);
                almTitleText.setText(title);
                almContentText.setText(R.string.msg_for_using_services_2023);
                multiUnderline.setVisibility(View.VISIBLE);

                btnAgree.setText(R.string.n1_4_agree_2019);

                analyticsLogger = AnalyticsLogger.getInstance();
                View.OnClickListener agreeListener;
                // The outer case only admits the two RESEARCH modes, so the default branch can
                // only be reached if this inner switch and the outer case labels stop matching.
                switch (mode) {
                    case RESEARCH_FIRSTTIME:
                        agreeListener = new AlmAgreeListener(this, analyticsLogger);
                        break;

                    case RESEARCH_SETAGAIN:
                        agreeListener = new AlmAgreeServiceListener(this, analyticsLogger);
                        break;

                    default:
                        throw new IllegalStateException("UI mode is not correspond.");
                }
                btnAgree.setOnClickListener(agreeListener);

                btnDisAgree.setText(R.string.n1_5_do_not_agree_2019);

                analyticsLogger = AnalyticsLogger.getInstance();
                View.OnClickListener disagreeListener;
                switch (mode) {
                    case RESEARCH_FIRSTTIME:
                        disagreeListener = new AlmDisagreeListener(this, analyticsLogger);
                        break;

                    case RESEARCH_SETAGAIN:
                        disagreeListener = new AlmDisagreeServiceListener(this, analyticsLogger);
                        break;
                        
                    default:
                        throw new IllegalStateException("UI mode is not correspond.");
                }
                btnDisAgree.setOnClickListener(disagreeListener);
                break;

            case CONFIRMSEND:
                almContentText.setText(R.string.alm_confirm_send);
                btnAgree.setText(R.string.alm_send);
                // Sending starts the upload service and then closes; declining only closes and
                // changes no stored setting.
                btnAgree.setOnClickListener(v -> {
                    sendLog(this);
                    finish();
                });
                btnDisAgree.setText(R.string.alm_do_not_send);
                btnDisAgree.setOnClickListener(v -> finish());
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // A dialog comes from here only when the base class returned none. Id 0 yields the agree
        // message and every other id the not-agree message, each formatted into the same template
        // string.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            switch (id) {
                case 0:
                    dialog = DialogHelper.createMessageDialog(this,
                            String.format(this.getString(R.string.n55_5_rom_agree_send_ok),
                                    this.getString(R.string.n115_4_extended_survey_msg_new_agree)));
                    break;

                // Not agree
                default:
                    dialog = DialogHelper.createMessageDialog(this,
                            String.format(this.getString(R.string.n55_5_rom_agree_send_ok),
                                    this.getString(R.string.n115_5_extended_survey_msg_new_not_agree)));
                    break;

            }
            // Touches outside are ignored, and any dismissal closes the whole activity, so the
            // dialog is the last step of this screen.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dlg) {
                    AlmActivity.this.finish();
                }
            });
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is reported as not handled.
        if (event == null) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 戻るキーを無効にするモード
            if (mode == UiMode.RESEARCH_FIRSTTIME || mode == UiMode.CONFIRMSEND) {
                // Returning true consumes back; RESEARCH_SETAGAIN falls through to normal
                // handling, so back closes that screen.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is logged on every resume, including returns from other screens.
        AnalyticsLogger.logScreenView("ExtendedSurvey");
    }
}
