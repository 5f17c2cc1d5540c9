/*
 * Negative-button handler for CheckboxConfirmDialogFragment that reports the checkbox state and
 * then closes the fragment.
 */
package app.printer.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import app.meta.CheckStateEvent;

import app.viewmodel2.EventViewModel3;

public final class NegativeClickListener implements DialogInterface.OnClickListener {

    public final CheckboxConfirmDialogFragment dialog;
    public final EventViewModel3 viewModel;
    public final CheckBox checkBox;

    public NegativeClickListener(
            @NonNull CheckboxConfirmDialogFragment dialogFragment,
            @NonNull EventViewModel3 viewModel,
            @NonNull CheckBox checkBox
    ) {
        this.dialog = dialogFragment;
        this.viewModel = viewModel;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The state is read at click time and goes to messageLiveData, separate from the positive
        // button's dialogLiveData, so observers can tell the two buttons apart.
        this.viewModel.messageLiveData.postValue(new CheckStateEvent(this.checkBox.isChecked()));
        // this.dialog is the fragment field, not the DialogInterface parameter of the same name,
        // so the DialogFragment itself is dismissed.
        this.dialog.dismiss();
    }
}
