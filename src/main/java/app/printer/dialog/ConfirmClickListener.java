/*
 * Positive-button handler that reports the checkbox state to EventViewModel3 observers.
 */
package app.printer.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import app.meta.CheckStateEvent;

import app.viewmodel2.EventViewModel3;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final EventViewModel3 viewModel;
    public final CheckBox checkBox;
    public final Bundle arguments;

    public ConfirmClickListener(@NonNull EventViewModel3 viewModel, @NonNull CheckBox checkBox, @NonNull Bundle arguments) {
        this.viewModel = viewModel;
        this.checkBox = checkBox;
        this.arguments = arguments;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The checkbox is read at click time, not at construction, so the event carries whatever
        // the user last set; postValue delivers it to dialogLiveData observers on the main thread.
        viewModel.dialogLiveData.postValue(new CheckStateEvent(this.checkBox.isChecked()));
        String label = this.arguments.getString("args_model_name");
    }
}
