/*
 * Button handler that posts null to the view model's confirmEvent; the posting itself, not the
 * value, signals the click.
 */
package ui.dialog;

import android.content.DialogInterface;

import app.viewmodel2.AliasEventViewModel;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
   public final AliasEventViewModel viewModel;

   public ConfirmClickListener(AliasEventViewModel viewModel) {
      this.viewModel = viewModel;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      viewModel.confirmEvent.postValue(null);
   }
}
