/*
 * OK-button handler for the exit confirmation: each click posts the shouldFinish flag fixed at
 * construction to the view model's documentTree, whatever button index which holds.
 */
package app.dialog3;

import android.content.DialogInterface;

import app.viewmodel2.CounterViewModel;

public final class ExitConfirmClickListener implements DialogInterface.OnClickListener {
    public final CounterViewModel viewModel;
    public final Boolean shouldFinish;

    public ExitConfirmClickListener(CounterViewModel viewModel, Boolean shouldFinish) {
        this.viewModel = viewModel;
        this.shouldFinish = shouldFinish;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        viewModel.documentTree.postValue(shouldFinish);
    }
}
