/*
 * Click handler that posts null to the view model's denyLiveData; the posting, not the value, is
 * the signal.
 */
package ui.dialog;

import android.view.View;

import app.viewmodel2.PairEventViewModel;

public final class NegativeClickListener implements View.OnClickListener {
   public final PairEventViewModel viewModel;

   public NegativeClickListener(PairEventViewModel viewModel) {
      this.viewModel = viewModel;
   }

   @Override
   public final void onClick(View v) {
      viewModel.denyLiveData.postValue(null);
   }
}
