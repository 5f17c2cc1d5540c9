/*
 * Handles the OK button of the disagree confirmation dialog by committing disagreement code 2 for
 * the current printer. In most flows it shows a progress message and passes code 2 to the
 * activity's AgreementManager, whose callback later saves the code and shows resultMessage. The
 * one exception is a type-1 agreement in the fromIkkyuButton flow, where the callback is called
 * with 0 at once. Either way it then stores agreed=false through setAgreementResult.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import tracking.AnalyticsTracker;

/** Handles the "Disagree" confirmation dialog OK button. */
public class AgreeROMInfoActivity$ConfirmClickListener implements DialogInterface.OnClickListener {

    public final AgreeROMInfoActivity$DisagreeClickListener owner;
    public final String branchLabel;

    public AgreeROMInfoActivity$ConfirmClickListener(AgreeROMInfoActivity$DisagreeClickListener owner, String branchLabel) {
        this.owner       = owner;
        this.branchLabel = branchLabel;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        final AgreeROMInfoActivity activity = owner.activity;

        // Log the OK tap.
        if (activity.unknownAgreeInfo || !activity.fromTouch) {
            owner.analytics.record("PLI2AutoShowDisagreeAlertOK", branchLabel, 1);
            owner.analytics.send();
            AnalyticsTracker.trackAction("PLIAutoDisagreeAlert", "yes");
        } else {
            owner.analytics.record("PLI2DisagreeAlertOK", branchLabel, 1);
            owner.analytics.send();
            AnalyticsTracker.trackAction("PLIDisagreeAlert", "yes");
        }

        // Flows that require an immediate server send.
        if (owner.agreementType != 1 || !owner.activity.fromIkkyuButton) {
            // The progress text depends on the launch flow, checked in this order: cloud button,
            // then connect-ID process, then a generic processing message.
            if (owner.activity.fromCloudButton) {
                owner.activity.progressDialog.show(
                        owner.activity.getString(R.string.n90_3_server_connect_processing), true);
            } else if (owner.activity.fromConnectIdProcess) {
                owner.activity.progressDialog.show(
                        owner.activity.getString(R.string.n13_4_msg_wait), true);
            } else {
                owner.activity.progressDialog.show(
                        owner.activity.getString(R.string.n24_3_msg_processing), true);
            }
            owner.activity.resultMessage = String.format(
                    owner.activity.getString(R.string.n55_5_rom_agree_send_ok),
                    owner.activity.getString(R.string.n115_5_extended_survey_msg_new_not_agree));
            // Set before send so that the success path in ResultRunnable saves 2 as the printer's
            // PLI agreement.
            owner.activity.pendingAgreementType = 2;
            owner.activity.agreementSender.send(2, owner.activity.printerInfo, owner.activity.sendCallback);
        } else {
            // IKKYU flow: report OK immediately without server send.
            owner.activity.resultMessage = String.format(
                    owner.activity.getString(R.string.n55_5_rom_agree_send_ok),
                    owner.activity.getString(R.string.n115_5_extended_survey_msg_new_not_agree));
            // This runs on the UI thread, where runOnUiThread executes the result handling
            // immediately. The result message therefore appears before setAgreementResult below
            // runs, unless the activity is already finishing.
            owner.activity.sendCallback.onResult(0);
        }

        // Record the disagreed state.
        AgreeROMInfoActivity.setAgreementResult(owner.activity, owner.analytics, false);
    }

}
