/*
 * Handles the OK button of the confirmation shown after "Do Not Agree", completing a disagreement
 * for the AgreeROMInfoActivity reached through its DisagreeClickListener. It logs which alert was
 * confirmed, then either reports success straight to the activity's SendCallback or sends
 * agreement value 2 to the printer behind a progress display. Finally it records the disagreement
 * for the questionnaire result. The outcome returns through SendCallback, which reads the
 * resultMessage and pendingAgreementType set here.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

import app.analytics.AnalyticsLogger;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final DisagreeClickListener listener;
    private final String info;

    public ConfirmClickListener(final DisagreeClickListener listener, final String info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only a screen opened from the agreement menu (fromTouch) with a known agreement state
        // counts as a manual choice; every other case logs the auto-show tags.
        if(!listener.activity.unknownAgreeInfo && listener.activity.fromTouch) {
            listener.analytics.addHistory(1, "PLI2DisagreeAlertOK", info);
            listener.analytics.initStorage();
            AnalyticsLogger.logDialogButtonTap("PLIDisagreeAlert", "yes");
        } else {
            listener.analytics.addHistory(1, "PLI2AutoShowDisagreeAlertOK", info);
            listener.analytics.initStorage();
            AnalyticsLogger.logDialogButtonTap("PLIAutoDisagreeAlert", "yes");
        }

        // A version 1 agreement reached from the ikkyu button is not sent to the printer: result
        // code 0 is reported directly, so the success path runs with no progress display.
        if (listener.agreementType == 1 && listener.activity.fromIkkyuButton) {
            listener.activity.resultMessage = String.format(
                    listener.activity.getString(R.string.n55_5_rom_agree_send_ok),
                    listener.activity.getString(R.string.n115_5_extended_survey_msg_new_not_agree));
            listener.activity.sendCallback.onSendResult(0);
        } else {
            if (listener.activity.fromCloudButton) {
                listener.activity.progressHelper.showProgress(
                        listener.activity.getString(R.string.n90_3_server_connect_processing), true);
            } else if (listener.activity.fromConnectIdProcess) {
                listener.activity.progressHelper.showProgress(
                        listener.activity.getString(R.string.n13_4_msg_wait), true);
            } else {
                listener.activity.progressHelper.showProgress(
                        listener.activity.getString(R.string.n24_3_msg_processing), true);
            }

            listener.activity.resultMessage = String.format(
                    listener.activity.getString(R.string.n55_5_rom_agree_send_ok),
                    listener.activity.getString(R.string.n115_5_extended_survey_msg_new_not_agree));

            // agreement value 2: disagree
            listener.activity.pendingAgreementType = 2;
            // pendingAgreementType is set before the send because the success path writes it into
            // the printer record and saves it.
            listener.activity.agreementSender.send(2, listener.activity.printerInfo,
                    listener.activity.sendCallback);
        }
        // Runs on both paths, after the send has only been started.
        AgreeROMInfoActivity.sendAgreementResult(listener.activity, listener.analytics, false);
    }
}
