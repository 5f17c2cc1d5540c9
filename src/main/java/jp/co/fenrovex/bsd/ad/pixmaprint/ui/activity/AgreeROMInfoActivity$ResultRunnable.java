/*
 * Acts on a send result code on the UI thread. Code 0 writes the pending agreement code into the
 * printer record, saves it and shows resultMessage. Code 1 only closes the canceling dialog. Code
 * -1 sets a code-2 activity result for the cloud and fromIkkyuButton flows and shows a disconnect
 * dialog. Any other code shows the generic error message.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import analytics.ScreenTracker;
import tracking.AnalyticsTracker;

/** Runs result handling on the UI thread. */
public class AgreeROMInfoActivity$ResultRunnable implements Runnable {

    public final AgreeROMInfoActivity$ResultCallback owner;
    public final int code;

    public AgreeROMInfoActivity$ResultRunnable(AgreeROMInfoActivity$ResultCallback owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 0) {
            // Every branch first dismisses and removes managed dialog 1, the canceling dialog; the
            // callback ignores any exception this throws.
            owner.dismissProgressDialog();

            if (owner.activity.fromIkkyuButton) {
                ScreenTracker.getInstance().logEvent(
                        "SendPliSetting", owner.activity.printerInfo.getModelName(), 1L);
                AnalyticsTracker.trackEvent("ikkyu_pli_send", owner.activity.printerInfo);
            }

            owner.activity.printerInfo.updateConnectedApparatusName(owner.activity);
            // The handler that started the send sets pendingAgreementType: 3 for agree, 2 for
            // disagree.
            owner.activity.printerInfo.setPliAgreement(owner.activity.pendingAgreementType);
            owner.activity.printerRegistry.save(owner.activity.printerInfo);
            // showResult installs a dismiss listener that finishes the activity when the helper is
            // in state 3.
            owner.showResult(owner.activity.resultMessage);

        } else if (code == 1) {
            owner.dismissProgressDialog();

        } else {
            owner.dismissProgressDialog();

            if (code == -1) {
                if (owner.activity.fromIkkyuButton) {
                    ScreenTracker.getInstance().logEvent(
                            "FailedToSendPliSetting",
                            owner.activity.printerInfo.getModelName(), 1L);
                    AnalyticsTracker.trackError("ikkyu_registration_fail", "send_pli_setting");
                    Intent intent = new Intent();
                    intent.putExtra("from.ikkyu.button", true);
                    // Activity.setResult keeps only its last call, so if fromCloudButton is also
                    // set, the intent below replaces this one.
                    owner.activity.setResult(2, intent);
                }

                owner.activity.progressDialog.reset();

                if (owner.activity.fromCloudButton) {
                    Intent intent = new Intent();
                    intent.putExtra("from.connect.id.process", true);
                    owner.activity.setResult(2, intent);
                }

                // Showing a fragment after the activity state is saved throws
                // IllegalStateException; in that case the dialog is simply not shown.
                try {
                    if (owner.activity.fromConnectIdProcess) {
                        AgreeROMInfoActivity.DisconnectDialogFragment fragment =
                                new AgreeROMInfoActivity.DisconnectDialogFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("isConnectIdPricess", true);
                        fragment.setArguments(args);
                        fragment.show(owner.activity.getSupportFragmentManager(), "dialog");
                    } else {
                        new AgreeROMInfoActivity.DisconnectDialogFragment().show(
                                owner.activity.getSupportFragmentManager(), "dialog");
                    }
                } catch (IllegalStateException ignored) {
                }

            } else {
                // A null message makes showResult display the generic app-error text.
                owner.showResult(null);
            }
        }
    }

}
