/*
 * Receives send results from AgreementSender and from the click handlers. It ignores them once the
 * activity is finishing and otherwise hands each to a ResultRunnable on the UI thread. That
 * runnable uses the helpers below to close dialog 1 and show the final message.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import bc.ProgressHelper;
import fa.AgreementSender;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * The agreement send callback (call from non-UI thread)
 */
public class SendCallback implements AgreementSender.AgreementCallback {
    public final AgreeROMInfoActivity activity;

    public SendCallback(final AgreeROMInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSendResult(final int resultCode) {
        if (activity.isFinishing()) {
            // Ignore results once the screen is finishing.
            return;
        }
        activity.runOnUiThread(new ResultRunnable(this, resultCode));
    }

    /**
     * Close the progress dialog
     */
    public final void dismissProgressDialog() {
        // Dialog 1 is the canceling progress dialog; dismissDialog throws if it was never shown,
        // so failures are ignored.
        try {
            activity.dismissDialog(1);
            activity.removeDialog(1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Display result message.
     *
     * @param resultMessage result message
     */
    public final void showResultMessage(final String resultMessage) {
        // The listener is installed before the message so that its dismissal can finish the
        // activity.
        activity.progressHelper.dialog.setOnDismissListener(
                new ProgressHelper.MessageDismissListener(
                        activity.progressHelper, new DismissListener(this)
                )
        );

        if (resultMessage == null) {
            // Illegal error
            activity.progressHelper.showMessage(activity.getString(R.string.n17_11_msg_app_error));

        } else {
            activity.progressHelper.showMessage(resultMessage);
        }
    }
}
