/*
 * Applies one send result on the UI thread, posted by SendCallback. Code 0 stores the pending
 * agreement on the printer and shows the prepared message. Code 1 just drops the progress dialog.
 * Code -1 reports a lost connection with a dialog whose OK finishes the activity. Any other code
 * shows the generic application error.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.Intent;
import android.os.Bundle;

import app.analytics.AnalyticsLogger;

public class ResultRunnable implements Runnable {
    private final SendCallback callback;
    private final int resultCode;

    public ResultRunnable(final SendCallback callback, final int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        if (resultCode == 0) {
            // If sending is successful
            callback.dismissProgressDialog();

            if (callback.activity.fromIkkyuButton) {
                AnalyticsLogger.logEventWithPrinter("ikkyu_pli_send", callback.activity.printerInfo);
            }

            // Update the printer
            callback.activity.printerInfo.updateConnectedApparatusName(callback.activity);

            // Update PLI setting.
            callback.activity.printerInfo.setPliAgreement(callback.activity.pendingAgreementType);

            // Store the printer information
            callback.activity.printerStore.savePrinter(callback.activity.printerInfo);

            // The printer record is saved before the message appears, since dismissing it can
            // finish the activity through DismissListener.
            callback.showResultMessage(callback.activity.resultMessage);

        } else if (resultCode == 1) {
            callback.dismissProgressDialog();

        } else {

            // Close the progress
            callback.dismissProgressDialog();

            // Result code 2 is set for the ikkyu and cloud entry paths; if both flags hold, the
            // later setResult call replaces the first.
            if (resultCode == -1) {
                if (callback.activity.fromIkkyuButton) {
                    AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "send_pli_setting");
                    Intent intent = new Intent();
                    intent.putExtra("from.ikkyu.button", true);
                    callback.activity.setResult(2, intent);
                }
                callback.activity.progressHelper.close();
                if (callback.activity.fromCloudButton) {
                    Intent intent = new Intent();
                    intent.putExtra("from.connect.id.process", true);
                    callback.activity.setResult(2, intent);
                }

                // Display warning message
                try {
                    // show() throws IllegalStateException once the activity state is saved; that
                    // exception is swallowed, so no warning appears then. With the flag argument
                    // the Connect ID wording is used, otherwise the default disconnect message.
                    if (callback.activity.fromConnectIdProcess) {
                        AgreeROMInfoActivity.DisconnectDialogFragment disConnectDialogFragment = new AgreeROMInfoActivity.DisconnectDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isConnectIdPricess", true);
                        disConnectDialogFragment.setArguments(bundle);

                        disConnectDialogFragment.show(callback.activity.getSupportFragmentManager(), "dialog");
                    }  else {
                        (new AgreeROMInfoActivity.DisconnectDialogFragment()).show(callback.activity.getSupportFragmentManager(), "dialog");
                    }
                } catch (IllegalStateException ignored) {
                }

            } else {
                // A null message makes showResultMessage fall back to the application error text.
                callback.showResultMessage(null);
            }
        }
    }
}
