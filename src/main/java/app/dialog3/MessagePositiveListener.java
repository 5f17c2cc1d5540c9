/*
 * Positive-button handler that signals a click by posting null to DualEventViewModel.firstEvent;
 * the post is the signal, and its value is always null.
 */
package app.dialog3;

import android.content.DialogInterface;

import app.viewmodel2.DualEventViewModel;

public final class MessagePositiveListener implements DialogInterface.OnClickListener {
    public final DualEventViewModel viewModel;

    public MessagePositiveListener(DualEventViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        viewModel.firstEvent.postValue(null);
    }

}
