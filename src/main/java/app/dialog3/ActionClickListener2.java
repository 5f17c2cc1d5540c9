/*
 * Dialog button listener that calls the owner's unsupported() for whichever button was pressed,
 * then dismisses the dialog, so the owner runs while the dialog is still showing.
 */
package app.dialog3;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.OpenHelpLinkAction;

public final class ActionClickListener2 implements DialogInterface.OnClickListener {

    @NonNull
    public final OpenHelpLinkAction owner;

    public ActionClickListener2(@NonNull OpenHelpLinkAction owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.unsupported();
        dialog.dismiss();
    }
}
