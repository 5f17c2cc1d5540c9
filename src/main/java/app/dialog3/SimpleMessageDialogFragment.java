/*
 * Shows a fixed message with an OK button that posts to EventViewModel.clickEvent. Unlike the
 * other message fragments, it always takes the view model from the activity, never from a parent
 * fragment, and it reads no arguments.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel2.EventViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class SimpleMessageDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        try {

            ViewModelProvider provider = new ViewModelProvider(requireActivity());
            EventViewModel viewModel = provider.get(EventViewModel.class);

            return
                    new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.simple_message_dialog_fragment_message)
                    .setPositiveButton(R.string.message_dialog_fragment_ok, new SimpleMessageClickListener(viewModel))
                    .setCancelable(false)
                    .create();
        } catch (Exception e) {
            // requireActivity or requireContext throwing on a detached fragment lands here, which
            // dismisses the fragment and returns the base dialog.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

    }
}
