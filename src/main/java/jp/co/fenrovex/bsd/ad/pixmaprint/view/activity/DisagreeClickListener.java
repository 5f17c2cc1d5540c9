/*
 * Handles the "Do Not Agree" button built in AgreeROMInfoActivity.onCreate. It records a history
 * tag chosen from how the screen was opened and from the agreement type. It then either asks for
 * confirmation in an alert, where ConfirmClickListener sends on OK, or sends agreement value 2 to
 * the printer at once. In that second case the outcome returns through the activity's
 * SendCallback.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.view.View;

import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogBuilder;
import app.printer.notify.PrinterSettings;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * "Do Not Agree" Button
 */
public class DisagreeClickListener implements View.OnClickListener {
    /**
     * Public so ConfirmClickListener and DisagreeCancelClickListener can reach the activity,
     * agreement type and analytics through this listener.
     */
    public final AgreeROMInfoActivity activity;
    public final int agreementType;
    public final PrinterSettings analytics;

    public DisagreeClickListener(final AgreeROMInfoActivity activity, final int agreementType,
                                 final PrinterSettings analytics) {
        this.activity = activity;
        this.agreementType = agreementType;
        this.analytics = analytics;
    }

    @Override
    public void onClick(final View v) {
        String printerDetail = PrinterSettings.getModelDisplayName(activity.printerInfo);
        // Four tags: opened from the menu with agreementType 2 logs PLI2Disagree, while the same
        // type shown automatically logs PLI2AutoShowDisagree.
        if(!activity.unknownAgreeInfo && activity.fromTouch) {
            if(this.agreementType == 2){
                analytics.addHistory(1, "PLI2Disagree", printerDetail);
                analytics.initStorage();
            } else {
                analytics.addHistory(1, "PLIDisagree", printerDetail);
                analytics.initStorage();
            }
        } else {
            if(this.agreementType == 2) {
                analytics.addHistory(1, "PLI2AutoShowDisagree", printerDetail);
                analytics.initStorage();
            } else {
                analytics.addHistory(1, "PLIDisagree2", printerDetail);
                analytics.initStorage();
            }
        }

        // Version 2, ikkyu and Connect ID paths only show the confirmation here; nothing is sent
        // until its OK button is pressed.
        if (this.agreementType  == 2 || activity.fromIkkyuButton || activity.fromConnectIdProcess) {
            AnalyticsLogger.logScreenView("ConfirmWebServiceSetting");
            // Show confirm message for version2, ikkyu or Connect ID.
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            ConfirmClickListener listener1 = new ConfirmClickListener(this, printerDetail);
            DisagreeCancelClickListener listener2 = new DisagreeCancelClickListener(this, printerDetail);

            dialog.setTitle(null)
                    .setMessage(activity.getString(R.string.n104_4_cannot_use_web_service_msg))
                    .setPositiveButton(R.string.n7_18_ok, listener1)
                    .setNegativeButton(R.string.n6_3_cancel, listener2)
                    .create()
                    .show();
        } else {
            // On this path fromIkkyuButton and fromConnectIdProcess are both false, so the generic
            // processing message is used whatever fromCloudButton holds.
            activity.progressHelper.showProgress(
                    activity.getString(R.string.n24_3_msg_processing), true
            );

            activity.resultMessage = String.format(
                    activity.getString(R.string.n55_5_rom_agree_send_ok),
                    activity.getString(R.string.n115_5_extended_survey_msg_new_not_agree)
            );

            // agreement value 2: disagree
            activity.pendingAgreementType = 2;
            // pendingAgreementType is stored before the send so the success path can write it to
            // the printer record.
            activity.agreementSender.send(2, activity.printerInfo, activity.sendCallback);
        }

        // Logged in both branches, before any confirmation is answered.
        AnalyticsLogger.logScreenView("DoNotAgree");
    }
}
