/*
 * Handles the Cancel button of the disagree confirmation dialog by logging only. It tracks the
 * DoNotAgree screen and records a cancel event. The agreement state, the printer record and the
 * activity result are left untouched.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.DialogInterface;

import analytics.ScreenTracker;
import tracking.AnalyticsTracker;

/** Handles the "Disagree" confirmation dialog Cancel button. */
public class AgreeROMInfoActivity$CancelClickListener implements DialogInterface.OnClickListener {

    public final AgreeROMInfoActivity$DisagreeClickListener owner;
    public final String branchLabel;

    public AgreeROMInfoActivity$CancelClickListener(AgreeROMInfoActivity$DisagreeClickListener owner, String branchLabel) {
        this.owner       = owner;
        this.branchLabel = branchLabel;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        ScreenTracker.trackScreen("DoNotAgree");
        AnalyticsTracker.trackPage("DoNotAgree");

        final AgreeROMInfoActivity activity = owner.activity;
        // The same test as in the other agree and disagree handlers picks the event name. An
        // automatic display (agreement info unknown, or fromTouch false) logs the AutoShow name; a
        // touch launch with known info logs the plain name.
        if (activity.unknownAgreeInfo || !activity.fromTouch) {
            owner.analytics.record("PLI2AutoShowDisagreeAlertCancel", branchLabel, 1);
            owner.analytics.send();
            AnalyticsTracker.trackAction("PLIAutoDisagreeAlert", "no");
        } else {
            owner.analytics.record("PLI2DisagreeAlertCancel", branchLabel, 1);
            owner.analytics.send();
            AnalyticsTracker.trackAction("PLIDisagreeAlert", "no");
        }
    }

}
