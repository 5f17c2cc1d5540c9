/*
 * Handles the Disagree button. It first logs one of four analytics events, chosen by launch mode
 * and agreement type. It then either sends disagreement code 2 straight away or asks for
 * confirmation first. The confirmation dialog's OK and Cancel listeners receive this instance and
 * read its activity, agreementType and analytics fields, plus the device label computed here.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import analytics.AnalyticsEvent;
import analytics.ScreenTracker;
import tracking.AnalyticsTracker;
import app.dialog.AlertDialogBuilder;

/** Handles taps on the "Disagree" button. */
public class AgreeROMInfoActivity$DisagreeClickListener implements View.OnClickListener {

    public final AgreeROMInfoActivity activity;
    /**
     * The printer's PLI agreement type, read in onCreate; the value 2 selects the PLI2 event names
     * and forces the confirmation dialog.
     */
    public final int agreementType;
    public final AnalyticsEvent analytics;

    public AgreeROMInfoActivity$DisagreeClickListener(AgreeROMInfoActivity activity, int agreementType, AnalyticsEvent analytics) {
        this.activity      = activity;
        this.agreementType = agreementType;
        this.analytics     = analytics;
    }

    @Override
    public void onClick(View view) {
        final String branchLabel = AnalyticsEvent.getDeviceLabel(activity.printerInfo);

        // Example: type 2 launched with fromTouch false records PLI2AutoShowDisagree, while type 1
        // from a touch launch with known info records PLIDisagree.
        if (activity.unknownAgreeInfo || !activity.fromTouch) {
            if (agreementType == 2) {
                analytics.record("PLI2AutoShowDisagree", branchLabel, 1);
                analytics.send();
            } else {
                analytics.record("PLIDisagree2", branchLabel, 1);
                analytics.send();
            }
        } else {
            if (agreementType == 2) {
                analytics.record("PLI2Disagree", branchLabel, 1);
                analytics.send();
            } else {
                analytics.record("PLIDisagree", branchLabel, 1);
                analytics.send();
            }
        }

        // The direct send happens only for a type other than 2 outside both the fromIkkyuButton
        // and connect-ID flows. For example, type 1 from the plain settings screen skips the
        // dialog, while type 2 always confirms first.
        if (agreementType != 2 && !activity.fromIkkyuButton && !activity.fromConnectIdProcess) {
            // PLI setting: send disagree immediately.
            activity.progressDialog.show(activity.getString(R.string.n24_3_msg_processing), true);
            activity.resultMessage = String.format(
                    activity.getString(R.string.n55_5_rom_agree_send_ok),
                    activity.getString(R.string.n115_5_extended_survey_msg_new_not_agree));
            // Stored so that ResultRunnable writes 2 to the printer record when the send succeeds.
            activity.pendingAgreementType = 2;
            activity.agreementSender.send(2, activity.printerInfo, activity.sendCallback);
        } else {
            // Show a confirmation dialog before disagreeing.
            ScreenTracker.trackScreen("ConfirmWebServiceSetting");
            AnalyticsTracker.trackPage("ConfirmWebServiceSetting");
            new AlertDialogBuilder(activity)
                    .setTitle(null)
                    .setMessage(activity.getString(R.string.n104_4_cannot_use_web_service_msg))
                    .setPositiveButton(R.string.n7_18_ok,
                            new AgreeROMInfoActivity$ConfirmClickListener(this, branchLabel))
                    .setNegativeButton(R.string.n6_3_cancel,
                            new AgreeROMInfoActivity$CancelClickListener(this, branchLabel))
                    .create()
                    .show();
        }

        // This runs in both branches as soon as the dialog is shown, not after the user answers
        // it.
        ScreenTracker.trackScreen("DoNotAgree");
        AnalyticsTracker.trackPage("DoNotAgree");
    }

}
