/*
 * Dismisses the dialog for any button, since which is not checked; dismiss, unlike cancel, does
 * not run the dialog's cancel listener.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int requestCode = AppSettingsActivity.REQUEST_CODE;
        dialogInterface.dismiss();
    }
}
