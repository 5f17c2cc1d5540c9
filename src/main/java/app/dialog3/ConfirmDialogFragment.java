/*
 * Builds a non-cancelable confirmation dialog whose single button posts null to the
 * activity-scoped FinishViewModel's finished LiveData. If building it throws, the fragment
 * dismisses itself and falls back to the default dialog from DialogFragment.
 */
package app.dialog3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.AlertDialogBuilder;
import app.viewmodel2.FinishViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ConfirmDialogFragment extends DialogFragment {

	@NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back presses and touches outside the dialog cannot cancel it.
        setCancelable(false);
        try {
            // Scoping the ViewModel to the activity means observers registered by the activity
            // receive the finished signal.
            FinishViewModel viewModel = new ViewModelProvider(requireActivity()).get(FinishViewModel.class);
            return new AlertDialogBuilder(requireContext())
                    .setMessage(R.string.sprint_msg_finish_all)
                    .setPositiveButton(R.string.yes, new ClearValueClickListener(viewModel))
                    .create();
        } catch (Exception ex) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }

    private static final class ClearValueClickListener implements DialogInterface.OnClickListener {
        final FinishViewModel viewModel;
        ClearValueClickListener(FinishViewModel viewModel) {
            this.viewModel = viewModel;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The null value itself is the signal; postValue may be called from any thread and
            // delivers on the main thread.
            viewModel.finished.postValue(null);
        }
    }
}
