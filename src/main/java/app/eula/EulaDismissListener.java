/*
 * Forwards a dialog's dismiss event to the EulaActivity it was built with, by passing that stored
 * instance to the activity's static onDialogDismissed.
 */
package app.eula;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public final class EulaDismissListener implements DialogInterface.OnDismissListener {
    public final EulaActivity activity;

    public EulaDismissListener(EulaActivity eulaActivity) {
        this.activity = eulaActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        EulaActivity.onDialogDismissed(activity);
    }
}
