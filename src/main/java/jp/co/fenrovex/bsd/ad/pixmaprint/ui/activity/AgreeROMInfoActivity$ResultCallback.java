package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import agreement.AgreementManager;
import helper.AgreementDialogHelper$DismissHandler;

/** Callback invoked when agreement data send has completed. */
public class AgreeROMInfoActivity$ResultCallback implements AgreementManager.AgreementCallback {

    public final AgreeROMInfoActivity activity;

    public AgreeROMInfoActivity$ResultCallback(AgreeROMInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result) {
        // Results that arrive after finish() are ignored.
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new AgreeROMInfoActivity$ResultRunnable(this, result));
    }

    public final void dismissProgressDialog() {
        try {
            // dismissDialog throws if dialog 1 was never shown, and that exception is swallowed.
            // removeDialog drops the cached instance so the next showDialog(1) builds a new one.
            activity.dismissDialog(1);
            activity.removeDialog(1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a result message in a dialog. The activity is finished when the
     * dialog is dismissed in state 3.
     *
     * @param message Message to display; null for a generic error message.
     */
    public final void showResult(String message) {
        // Set before the message is shown, so dismissing that message can finish the activity.
        activity.progressDialog.dialog.setOnDismissListener(new AgreementDialogHelper$DismissHandler(
                activity.progressDialog, new AgreeROMInfoActivity$FinishOnDismissListener(this)));
        if (message == null) {
            activity.progressDialog.showMessage(activity.getString(R.string.n17_11_msg_app_error));
        } else {
            activity.progressDialog.showMessage(message);
        }
    }

}
