/*
 * Shows the same paper size and paper type confirmation as CheckboxConfirmDialogFragment, built
 * from the same argument keys and layout, without touching the layout's checkbox. Its positive
 * button uses ClearClickListener, which posts null to eventLiveData of the activity-scoped
 * EventViewModel3. Its negative button hands this fragment and the value 2 to
 * CancelClickListener3. If building the dialog fails, the fragment requests dismissal and returns
 * the default dialog.
 */
package app.printer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.dialog3.CancelClickListener3;

import app.meta.ImageMeta;

import app.viewmodel2.EventViewModel3;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Paper size comes from meta.mimeType and paper type from meta.path; the keys must match the
     * reads in onCreateDialog and ClearClickListener.
     */
    public static ConfirmDialogFragment newInstance(@NonNull ImageMeta meta) {

        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("args_model_name", meta.label);
        arguments.putString("args_paper_size", meta.mimeType);
        arguments.putString("args_paper_type", meta.path);
        dialogFragment.setArguments(arguments);

        return dialogFragment;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        try {
            Context activity = requireContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Back presses and outside touches are ignored, so the dialog closes only through its
            // buttons or dismiss().
            setCancelable(false);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Without newInstance the arguments are null, and the NullPointerException that
            // follows is caught, giving the fallback dialog.
            Bundle arguments = getArguments();
            String paperType = arguments.getString("args_paper_type");
            String paperSize = arguments.getString("args_paper_size");
            View eventSettingView = inflater.inflate(R.layout.event_setting, null);
            // With size A4 and type Plain the text is the size label, ":A4", a newline, then the
            // type label and ":Plain".
            String text = getString(R.string.event_confirm_media_size) + ":" + paperSize + "\n" +
                    getString(R.string.event_confirm_media_type) + ":" + paperType;
            TextView textView = eventSettingView.findViewById(R.id.textView);
            textView.setText(text);

            FragmentActivity act = requireActivity();
            ViewModelProvider provider = new ViewModelProvider(act);
            // The activity scope makes this the same EventViewModel3 instance the activity
            // observes, so the cleared event reaches it.
            EventViewModel3 viewModel = provider.get(EventViewModel3.class);

            ClearClickListener clearClickListener = new ClearClickListener(viewModel, arguments);
            builder.setPositiveButton(R.string.action_print, clearClickListener);
            // Cancel goes to CancelClickListener3 rather than NegativeClickListener, so no
            // checkbox state is posted from this dialog.
            CancelClickListener3 cancelClickListener = new CancelClickListener3(this, 2);
            builder.setNegativeButton(R.string.action_cancel, cancelClickListener);

            AlertDialog alertDialog = builder.create();
            alertDialog.setView(eventSettingView);

            return alertDialog;
        } catch (Exception e) {
            // 生成に失敗した場合は自らの破棄を要求する
            dismiss();
            // A Dialog must still be returned after dismissal is requested, so the base class's
            // plain dialog is used.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public final void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String label = arguments.getString("args_model_name");
    }
}
