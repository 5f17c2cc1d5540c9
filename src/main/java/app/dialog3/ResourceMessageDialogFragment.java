/*
 * Displays a message given by a string resource id from its arguments, with an OK button that has
 * no listener, so pressing it just closes the dialog. The fragment is made non-cancelable first.
 * Without arguments, or on any error while building, it dismisses itself and returns the base
 * dialog.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ResourceMessageDialogFragment extends DialogFragment {
    private static final String KEY_ARGS_MESSAGE_ID = "key_args_message_id";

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
            messageId = args.getInt(KEY_ARGS_MESSAGE_ID);
        }

        try {
            return
                    new AlertDialog.Builder(requireContext())
                            .setMessage(messageId)
                            .setPositiveButton(R.string.dialog_ok, null)
                            .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
