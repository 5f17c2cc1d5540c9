/*
 * View click handler that commits the HolderRef and then dismisses the given AlertDialog, so the
 * commit happens before the dialog closes.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.view.View;

import app.printsetting.dialogs.HolderRef;

public final class HolderRunDialogDismissListener implements View.OnClickListener {
    public final HolderRef holder;
    public final AlertDialog dialog;

    public HolderRunDialogDismissListener(HolderRef holder, AlertDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.holder.commit();
        this.dialog.dismiss();
    }
}
