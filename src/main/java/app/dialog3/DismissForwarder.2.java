/*
 * Passes each dialog dismissal straight to an IJPrinterSetupNetworkSettingActivity$DismissHandler.
 * Unlike the other dismiss wrappers it has no null check, so the handler must be non-null by the
 * time the dialog is dismissed.
 */
package app.dialog3;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingActivity$DismissHandler;

public final class DismissForwarder implements DialogInterface.OnDismissListener {
    public final IJPrinterSetupNetworkSettingActivity$DismissHandler listener;

    public DismissForwarder(IJPrinterSetupNetworkSettingActivity$DismissHandler listener) {
        this.listener = listener;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.listener.onDismiss(dialogInterface);
    }
}
