/*
 * Handles the three-button dialog on the restore-network-state printer screen, where only the
 * second button acts. That button closes the activity's message dialog, then either sets response
 * 1 on the print task's job or lets the activity run its dialog action, chosen by fromSettings.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import androidx.annotation.NonNull;

import app.dialog3.DialogFactory;

public final class RestoreNetworkStateCallback implements DialogFactory.ThreeButtonCallback {
    @NonNull
    public final RestoreNetworkStateSelectPrinterActivity activity;
    public final boolean fromSettings;

    public RestoreNetworkStateCallback(@NonNull RestoreNetworkStateSelectPrinterActivity activity, boolean fromSettings) {
        this.activity = activity;
        this.fromSettings = fromSettings;
    }

    @Override
    public final void onFirstButton() {
    }

    @Override
    public final void onSecondButton() {
        RestoreNetworkStateSelectPrinterActivity activity = this.activity;
        // Both branches clear messageDialog, but only a dialog that is still showing is dismissed
        // first.
        if (activity.messageDialog != null && activity.messageDialog.isShowing()) {
            activity.messageDialog.dismiss();
            activity.messageDialog = null;
        } else {
            activity.messageDialog = null;
        }
        if (fromSettings) {
            activity.printDataTask.job.setResponse(1);
        } else {
            activity.onDialogAction();
        }
    }

    @Override
    public final void onThirdButton() {
    }
}
