/*
 * Button handler that runs the HolderRef and then dismisses the dialog that delivered the click.
 */
package app.dialog3;

import android.content.DialogInterface;

import app.printsetting.dialogs.HolderRef;

public final class HolderRunDismissListener implements DialogInterface.OnClickListener {
    public final HolderRef holder;

    public HolderRunDismissListener(HolderRef holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.holder.run();
        dialog.dismiss();
    }
}
