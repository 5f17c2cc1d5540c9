package listener;

import android.view.View;

import app.agreement.AgreementManager;
import app.agreement.AgreementState;
import app.analytics.AnalyticsLogger;
import app.prefs.AgreementSettings;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AlmActivity;

/**
 * "Agree" on the extended-survey terms screen shown the first time: stores the analysis agreement
 * as agreed, applies it, and shows the agreed message (dialog 0), whose dismissal closes the screen.
 */
public class AlmAgreeListener implements View.OnClickListener {
    public final AlmActivity activity;
    public final AnalyticsLogger analyticsLogger;

    public AlmAgreeListener(AlmActivity activity, AnalyticsLogger analyticsLogger) {
        this.activity = activity;
        this.analyticsLogger = analyticsLogger;
    }

    @Override
    public void onClick(View v) {
        AgreementSettings prefs = new AgreementSettings(activity);
        prefs.putInt(AgreementState.AGREE.getValue(), "key_analysis_agreement");
        AgreementManager.INSTANCE.applyPreferences(prefs);
        activity.showDialog(0);
    }
}
