/*
 * Click handler that posts null to confirmDownloadLiveData; postValue delivers the event to
 * observers on the main thread.
 */
package ui.dialog;

import android.view.View;

import app.viewmodel2.PairEventViewModel;

public final class PositiveClickListener implements View.OnClickListener {
   public final PairEventViewModel viewModel;

   public PositiveClickListener(PairEventViewModel viewModel) {
      this.viewModel = viewModel;
   }

   @Override
   public final void onClick(View v) {
      viewModel.confirmDownloadLiveData.postValue(null);
   }
}
