package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

import app.analytics.AnalyticsLogger;

/**
 * Cancel on the disagree confirmation. It only logs the response; nothing is sent and the
 * agreement screen stays open.
 */
public class DisagreeCancelClickListener implements DialogInterface.OnClickListener {
    private final DisagreeClickListener listener;
    private final String info;

    public DisagreeCancelClickListener(final DisagreeClickListener listener, final String info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (!listener.activity.unknownAgreeInfo && listener.activity.fromTouch) {
            listener.analytics.addHistory(1, "PLI2DisagreeAlertCancel", info);
            listener.analytics.initStorage();
            AnalyticsLogger.logDialogButtonTap("PLIDisagreeAlert", "no");
        } else {
            listener.analytics.addHistory(1, "PLI2AutoShowDisagreeAlertCancel", info);
            listener.analytics.initStorage();
            AnalyticsLogger.logDialogButtonTap("PLIAutoDisagreeAlert", "no");
        }
    }
}
