/*
 * Shows a string-resource message in a non-cancelable dialog and reports button presses through a
 * DualEventViewModel: OK posts firstEvent. Only for the critical-log-sending message, a negative
 * button is added that posts secondEvent and a CLSFailure screen view is logged.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.viewmodel2.DualEventViewModel;

public class MessageDialogFragment extends DialogFragment {
    private static final String KEY_ARGS_MESSAGE = "key_args_message";

    @NonNull
    public static MessageDialogFragment newInstance(int messageResId) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ARGS_MESSAGE, messageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int messageId;
        setCancelable(false);
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        } else {
            messageId = args.getInt(MessageDialogFragment.KEY_ARGS_MESSAGE);
        }

        // This runs before the try block, so the screen view is logged even if building the dialog
        // fails below.
        if (messageId == R.string.DTS_MSG_CRITICAL_LOG_SENDING) {
            AnalyticsLogger.logScreenView("CLSFailure");
        }

        try {
            // Prefers the parent fragment's view model store and falls back to the activity's, so
            // the listeners post to the instance the host observes.
            ViewModelStoreOwner owner = getParentFragment() != null ? requireParentFragment() : requireActivity();
            ViewModelProvider provider = new ViewModelProvider(owner);
            DualEventViewModel viewModel = provider.get(DualEventViewModel.class);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext())
                    .setMessage(getString(messageId))
                    .setPositiveButton(R.string.message_dialog_fragment_ok, new MessagePositiveListener(viewModel));

            if (messageId == R.string.DTS_MSG_CRITICAL_LOG_SENDING) {
                dialogBuilder.setNegativeButton(R.string.events_handling_coroutine_cancel, new MessageNegativeListener(viewModel));
            }

            return dialogBuilder.create();
        } catch (Exception e) {
            // A missing message key reads as 0, and getString(0) throws
            // Resources.NotFoundException; that lands here along with detach errors, and the
            // fragment dismisses itself.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
