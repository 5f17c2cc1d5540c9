/*
 * Positive-button handler that clears the event held by EventViewModel3.
 */
package app.printer.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.viewmodel2.EventViewModel3;

public final class ClearClickListener implements DialogInterface.OnClickListener {

    public final EventViewModel3 viewModel;
    public final Bundle arguments;

    public ClearClickListener(@NonNull EventViewModel3 viewModel, @NonNull Bundle arguments) {
        this.viewModel = viewModel;
        this.arguments = arguments;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // postValue delivers the null on the main thread later, so observers must accept a null
        // event.
        viewModel.eventLiveData.postValue(null);

        String label = this.arguments.getString("args_model_name");
    }
}
