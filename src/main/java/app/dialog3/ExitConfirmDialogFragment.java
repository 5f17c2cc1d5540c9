/*
 * DialogFragment that asks the user to confirm exiting; its OK button posts the shouldFinish flag
 * given to newInstance into CounterViewModel.documentTree. The fragment is not cancelable. If it
 * cannot read its arguments or reach the view model, it dismisses itself and falls back to the
 * base dialog.
 */
package app.dialog3;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.dialog.AlertDialogBuilder;
import app.viewmodel2.CounterViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ExitConfirmDialogFragment extends DialogFragment {
    private static final String KEY_ARGS_FLAG_SHOULD_FINISH = "key_args_flag_should_finish";

    @NonNull
    public static ExitConfirmDialogFragment newInstance(boolean shouldFinish) {
        ExitConfirmDialogFragment fragment = new ExitConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_ARGS_FLAG_SHOULD_FINISH, shouldFinish);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Boolean shouldFinish;
        setCancelable(false);
        Bundle args = getArguments();
        // Without arguments there is no flag to deliver, so the fragment closes itself and returns
        // the base dialog.
        if (args == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        } else {
            shouldFinish = args.getBoolean(ExitConfirmDialogFragment.KEY_ARGS_FLAG_SHOULD_FINISH);
        }

        try {
            // Uses the parent fragment's view model when nested, else the activity's, so the host
            // reading documentTree gets the same instance.
            ViewModelStoreOwner owner = getParentFragment() != null ? requireParentFragment() : requireActivity();
            ViewModelProvider provider = new ViewModelProvider(owner);
            CounterViewModel viewModel = provider.get(CounterViewModel.class);

            return new AlertDialogBuilder(requireContext())
                    .setTitle(R.string.exit_confirm_dialog_fragment_title)
                    .setMessage(R.string.exit_confirm_dialog_fragment_message)
                    .setPositiveButton(R.string.dialog_ok,
                            new ExitConfirmClickListener(viewModel, shouldFinish))
                    .create();
        } catch (Exception e) {
            // requireParentFragment, requireActivity and requireContext throw
            // IllegalStateException when the fragment is detached; that case is caught here.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

    }
}
