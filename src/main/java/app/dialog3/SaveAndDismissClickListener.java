/*
 * Applies the holder's paper size, copies and back paper-type ID through the owner's presenter,
 * signals completion by posting null to the submit LiveData, then dismisses the dialog.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.view.View;

import app.printsetting.dialogs.HolderRef;

public final class SaveAndDismissClickListener implements View.OnClickListener {
    public final HolderRef holder;
    public final AlertDialog dialog;

    public SaveAndDismissClickListener(HolderRef holder, AlertDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        HolderRef h = this.holder;
        h.owner.presenter.applyAutoPrintSettings(h.paperSize, h.copies, h.paperType.papertypeID_back);
        // postValue delivers later on the main thread, so observers may run after the dismissal
        // below.
        h.state.submitLiveData.postValue(null);
        this.dialog.dismiss();
    }
}
