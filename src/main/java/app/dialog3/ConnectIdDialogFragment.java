/*
 * Non-cancelable fragment that reads a connect ID from its arguments and shows it in a custom
 * layout. Its confirm view posts the ID to the activity's MessageViewModel through
 * ConnectClickListener, and its cancel view closes the dialog through DismissClickListener.
 * Missing arguments or any exception while building make it dismiss and return the default dialog.
 */
package app.dialog3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel2.MessageViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ConnectIdDialogFragment extends DialogFragment {

    /**
     * Callers must put the ID string under this key; if the key is absent, connectId is null and
     * the message view shows no text.
     */
    private static final String KEY_PRINTER_CONNECT_ID = "key_args_connect_id";

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        this.setCancelable(false);

        // 뭔가 잘못되었다! 그럼 바로 닫아 버리자.
        @Nullable Bundle arg = getArguments();
        if (arg == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        String connectId = arg.getString(KEY_PRINTER_CONNECT_ID);

        try {
            // The model is scoped to the activity so the posted ID reaches activity-level
            // observers after this dialog is gone.
            @SuppressLint("ViewModelConstructorInFragment")
            MessageViewModel model = new ViewModelProvider(this.requireActivity()).get(MessageViewModel.class);

            Context context = this.requireContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(null);
            builder.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_dialog_connect_id, null);
            @NonNull AlertDialog dialog = builder.create();
            // The view is attached after create() with zero spacing on all sides, so the custom
            // layout fills the dialog without the default padding.
            dialog.setView(view, 0, 0, 0, 0);
            TextView message = view.findViewById(R.id.connect_id_message);
            message.setText(connectId);

            View connectView = view.findViewById(R.id.connect_id_positive_button);
            // Tapping confirm only posts the ID; it does not close this dialog.
            connectView.setOnClickListener(new ConnectClickListener(model, connectId));

            TextView cancelView = view.findViewById(R.id.connect_id_negative_button);
            // These are plain views, not dialog buttons, so they do not close the dialog on their
            // own; DismissClickListener supplies that.
            cancelView.setOnClickListener(new DismissClickListener(dialog));

            return dialog;

        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
