/*
 * When a dialog on the network-setting screen is dismissed while its dialog manager is in state 3,
 * the activity finishes with RESULT_OK (-1). In any other state the dismissal leaves the activity
 * open.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingActivity;

public final class SetupDismissListener implements DialogInterface.OnDismissListener {
    public final IJPrinterSetupNetworkSettingActivity activity;

    public SetupDismissListener(IJPrinterSetupNetworkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        IJPrinterSetupNetworkSettingActivity act = this.activity;
        if (act.dialogManager.dialogState == 3) {
            act.setResult(-1);
            act.finish();
        }
    }
}
