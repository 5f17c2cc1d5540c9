/*
 * Positive-button handler that posts null to EventViewModel.clickEvent; the post alone tells
 * observers that the button was pressed.
 */
package app.dialog3;

import android.content.DialogInterface;

import app.viewmodel2.EventViewModel;

public final class SimpleMessageClickListener implements DialogInterface.OnClickListener {
    public final EventViewModel viewModel;

    public SimpleMessageClickListener(EventViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        viewModel.clickEvent.postValue(null);
    }

}
