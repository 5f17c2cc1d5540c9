/*
 * Negative-button handler that signals a click by posting null to DualEventViewModel.secondEvent;
 * the post itself is the event, and the value carries nothing.
 */
package app.dialog3;

import android.content.DialogInterface;

import app.viewmodel2.DualEventViewModel;

public final class MessageNegativeListener implements DialogInterface.OnClickListener {
    public final DualEventViewModel viewModel;

    public MessageNegativeListener(DualEventViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        viewModel.secondEvent.postValue(null);
    }
}
