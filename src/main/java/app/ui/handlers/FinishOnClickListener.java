/*
 * Dialog button listener that finishes the network-setting activity whichever button was pressed,
 * since it ignores the button code.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final IJPrinterSetupNetworkSettingActivity activity;

    public FinishOnClickListener(IJPrinterSetupNetworkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
