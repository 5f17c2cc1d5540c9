/*
 * Shows a confirmation dialog that cannot be cancelled and lists a paper size and a paper type,
 * with a visible checkbox. It reports the user's choice through the activity-scoped
 * EventViewModel3. newInstance packs an ImageMeta into the fragment arguments, and onCreateDialog
 * reads them back to build the text. onCreateDialog also wires ConfirmClickListener to the
 * positive button and NegativeClickListener to the negative one. Each button posts a
 * CheckStateEvent carrying the checkbox state, to dialogLiveData or to messageLiveData, so
 * observers learn both which button was pressed and whether the box was ticked.
 */
package app.printer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.meta.ImageMeta;

import app.viewmodel2.EventViewModel3;

public class CheckboxConfirmDialogFragment extends DialogFragment {

    /**
     * The argument keys are read back by onCreateDialog and the listeners, so renaming one means
     * renaming it there too; meta.mimeType is stored as the paper size and meta.path as the paper
     * type.
     */
    public static CheckboxConfirmDialogFragment newInstance(@NonNull ImageMeta meta) {

        CheckboxConfirmDialogFragment dialogFragment = new CheckboxConfirmDialogFragment();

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
            // Back presses and outside touches no longer close the dialog, so the user leaves it
            // through one of the two buttons, each of which posts an event.
            setCancelable(false);

            // xml のカスタムレイアウト
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // getArguments is null when the fragment was built without newInstance; the resulting
            // NullPointerException lands in the catch below.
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

            CheckBox checkBox = eventSettingView.findViewById(R.id.checkboxNeverShow);
            // ConfirmDialogFragment inflates the same layout without touching this checkbox; here
            // it is made visible so its state can travel with either button.
            checkBox.setVisibility(View.VISIBLE);

            // ViewModel
            FragmentActivity act = requireActivity();
            // Scoping the provider to the activity returns the same EventViewModel3 instance the
            // activity and its other fragments receive, which is how posted events reach their
            // observers.
            ViewModelProvider provider = new ViewModelProvider(act);
            EventViewModel3 viewModel = provider.get(EventViewModel3.class);

            // リスナーのセット
            ConfirmClickListener confirmClickListener = new ConfirmClickListener(viewModel, checkBox, arguments);
            builder.setPositiveButton(R.string.action_print, confirmClickListener);
            NegativeClickListener negativeClickListener = new NegativeClickListener(this, viewModel, checkBox);
            builder.setNegativeButton(R.string.action_cancel, negativeClickListener);

            // ダイアログにカスタムレイアウトのビューをセット
            AlertDialog dialog = builder.create();
            dialog.setView(eventSettingView);

            return dialog;
        } catch (Exception e) {
            // 生成に失敗した場合は自らの破棄を要求する
            dismiss();
            // The fragment asks to be dismissed but must still return a Dialog, so it falls back
            // to the plain one from DialogFragment.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public final void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The dialog is shown first; missing arguments simply end the call.
        super.show(manager, tag);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String label = arguments.getString("args_model_name");
    }
}
