/*
 * Forwards a dialog's cancel event to the EulaActivity it was built with, by passing that stored
 * instance to the activity's static onDialogCanceled.
 */
package app.eula;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public final class EulaCancelListener implements DialogInterface.OnCancelListener {
    public final EulaActivity activity;

    public EulaCancelListener(EulaActivity eulaActivity) {
        this.activity = eulaActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        EulaActivity.onDialogCanceled(activity);
    }
}
