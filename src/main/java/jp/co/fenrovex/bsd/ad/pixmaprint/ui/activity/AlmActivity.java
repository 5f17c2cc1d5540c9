/*
 * Shows a usage-data consent screen in one of three modes taken from the launching intent.
 * onCreate reads the mode and builds the consent and survey stores. For the two research modes it
 * fills the text with a language-specific privacy-policy link and attaches agree and disagree
 * listeners from pc. For send confirmation it wires agree to send the usage log before closing.
 * The mode field is also read by dispatchKeyEvent, which blocks back in two modes, and
 * onCreateDialog builds a result dialog whose dismissal closes the screen.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bb.AnalyticsTracker;
import ec.EventLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AlmUtil;
import la.AnalyticsEvent;
import la.ScreenTracker;
import za.EventLoggerBuilder;
import za.SurveyStoreFactoryLegacy;

/**
 * Activity of ALM.
 */
public class AlmActivity extends BaseActivity {

    /**
     * Passed as a Serializable in the intent extra "params.ALM_UI_MODE"; when the extra is
     * missing, onCreate finishes the screen at once.
     */
    public enum AlmUiMode {
        /** Dialog mode of first time. */
        RESEARCH_FIRSTTIME,
        /** Dialog mode of set again. */
        RESEARCH_SETAGAIN,
        /** Confirmation dialog of sending ALM. */
        CONFIRMSEND
    }

    /**
     * Set only in onCreate and null when the extra is missing; with a null mode, key presses go to
     * the default handling.
     */
    public AlmUiMode mUiMode;
    /**
     * Both stores are built from the Application in onCreate after the mode check, so they remain
     * null when the screen finishes early.
     */
    public dc.SurveyStateStore surveyStateStore;
    public EventLogger consentStore;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event == null) {
            return false;
        }

        // Ignore the back button on the first-time and send-confirmation screens
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning true without calling super keeps the press from closing the screen, so
            // these modes can be left only through their buttons; RESEARCH_SETAGAIN falls through
            // to normal handling.
            if (mUiMode == AlmUiMode.RESEARCH_FIRSTTIME || mUiMode == AlmUiMode.CONFIRMSEND) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final int pixelFormat = 1; // PixelFormat.RGBA_8888

        getWindow().setFormat(pixelFormat);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUiMode = (AlmUiMode) this.getIntent().getSerializableExtra(
                "params.ALM_UI_MODE");
        // Finishing before setContentView is needed because every later step looks up views, and
        // switching on a null enum below would throw a NullPointerException.
        if (mUiMode == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_alm);

        final TextView almTitle = (TextView) findViewById(R.id.id_alm_title);
        final TextView almText = (TextView) findViewById(R.id.text_alm);
        final View almUnderline = findViewById(R.id.underline_alm);
        final LinearLayout allowToSend = (LinearLayout) findViewById(R.id.btn_autosending_alm);
        final TextView agree = (TextView) findViewById(R.id.id_alm_agree_button);
        final TextView disagree = (TextView) findViewById(R.id.id_alm_disagree_button);

        AnalyticsEvent.getInstance();

        Application app = getApplication();
        consentStore = new EventLoggerBuilder(app).build();
        surveyStateStore = new SurveyStoreFactoryLegacy(app).build();

        switch (mUiMode) {
            case RESEARCH_FIRSTTIME:
            case RESEARCH_SETAGAIN:

                String url = "";
                final String slash = "/";
                final String urlTop = "https://corporate.example";
                final String urlPrivacy = "privacy";
                // Only the language segment differs: a case-insensitive match of the
                // privacy-policy filename resource picks "ja" and anything else picks "en", giving
                // a URL ending in /ja/privacy/apps.html or /en/privacy/apps.html.
                if (getString(R.string.canonprivacypolicy_filename).equalsIgnoreCase(
                        "canonprivacypolicy_ja")) {
                    final String language = "ja";

                    url = urlTop + slash + language + slash + urlPrivacy + slash + "apps.html";
                } else {
                    final String language = "en";

                    url = urlTop + slash + language + slash + urlPrivacy + slash + "apps.html";
                }

                almTitle.setText(getString(R.string.n115_8_general_eula_msg_2018_title));
                // The URL is inserted with String.format, so it appears in the text only where the
                // string resource has a placeholder for it.
                almText.setText(String.format(getString(R.string.msg_for_using_services_2021), url));
                almUnderline.setVisibility(View.VISIBLE);
                allowToSend.setVisibility(View.GONE);

                agree.setText(R.string.n1_4_agree_2019);
                AnalyticsEvent analyticsEvent = AnalyticsEvent.getInstance();

                // Only the two research modes reach these inner switches, so the throwing
                // CONFIRMSEND/default branch is not taken from here; each mode gets its own pc
                // listener class, built from this activity and the AnalyticsEvent instance.
                switch (mUiMode) {
                    case RESEARCH_FIRSTTIME:
                        agree.setOnClickListener(new pc.AgreeFirstTimeListener(this, analyticsEvent));
                        break;

                    case RESEARCH_SETAGAIN:
                        agree.setOnClickListener(new pc.AgreeSetAgainListener(this, analyticsEvent));
                        break;

                    case CONFIRMSEND:

                    default:
                        throw new IllegalStateException("UI mode is not correspond.");
                }
                disagree.setText(R.string.n1_5_do_not_agree_2019);

                AnalyticsEvent analyticsEventDisagree = AnalyticsEvent.getInstance();

                switch (mUiMode) {
                    case RESEARCH_FIRSTTIME:
                        disagree.setOnClickListener(new pc.DisagreeFirstTimeListener(
                                this, analyticsEventDisagree));
                        break;

                    case RESEARCH_SETAGAIN:
                        disagree.setOnClickListener(new pc.DisagreeSetAgainListener(
                                this, analyticsEventDisagree));
                        break;

                    case CONFIRMSEND:

                    default:
                        throw new IllegalStateException("UI mode is not correspond.");
                }
                break;
            // In CONFIRMSEND the views keep whatever the layout defines. Agree sends the usage log,
            // as the automatic sending does, and disagree does not; both close the screen.
            case CONFIRMSEND:
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlmUtil.sendAlmInfo(AlmActivity.this);
                        AlmActivity.this.finish();
                    }
                });
                disagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlmActivity.this.finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns the superclass dialog when there is one; otherwise it builds a message dialog in
     * which id 0 inserts the agree text into the send-result template and any other id inserts the
     * not-agree text.
     */
    @Override
    public Dialog onCreateDialog(int id) {

        Dialog dialog = super.onCreateDialog(id);

        if (dialog == null) {
            String message;

            if (id == 0) {
                message = String.format(getString(R.string.n55_5_rom_agree_send_ok),
                        getString(R.string.n115_4_extended_survey_msg_new_agree));
            } else {
                message = String.format(getString(R.string.n55_5_rom_agree_send_ok),
                        getString(R.string.n115_5_extended_survey_msg_new_not_agree));
            }

            dialog = rc.DialogFactory.createDialog(this, message);

            // Outside touches cannot close it, and any dismissal finishes the activity, so closing
            // this dialog ends the screen.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    AlmActivity.this.finish();
                }
            });
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on each resume, not only on creation, so coming back to this screen counts
        // again.
        ScreenTracker.trackScreen("ExtendedSurvey");
        AnalyticsTracker.trackEvent("ExtendedSurvey");
    }
}
