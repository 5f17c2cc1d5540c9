/*
 * Asks the user to pick a save directory and carries a flag from creation to the OK handler.
 * newInstance stores the flag in the arguments, onCreateDialog reads it back, and tapping OK posts
 * it on selectDirectoryEvent of the activity-scoped DirectoryViewModel. Fragment arguments survive
 * recreation, so the flag is still there after a configuration change.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import ac.DirectoryViewModel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.dialog.AlertDialogBuilder;

/**
 * ディレクトリ選択促しダイアログ.<br>
 */
public class SelectDirectoryDialogFragment extends DialogFragment {
    /**
     * Callers should use this factory rather than the constructor, because onCreateDialog
     * dismisses the fragment when the arguments are absent.
     */
    public static SelectDirectoryDialogFragment newInstance(boolean flagShouldFinish) {
        SelectDirectoryDialogFragment dialog = new SelectDirectoryDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("key_args_flag_should_finish", flagShouldFinish);

        dialog.setArguments(args);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセルされないようにする
        setCancelable(false);

        // 引数取得
        Bundle args = getArguments();
        if (args == null) {
            // 引数無しの場合は終了
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // 画面終了するかどうか
        final boolean flagShouldFinish = args.getBoolean("key_args_flag_should_finish");

        try {
            // ViewModel
            final DirectoryViewModel viewModel =
                    new ViewModelProvider(requireActivity()).get(DirectoryViewModel.class);

            return new AlertDialogBuilder(requireContext())
                    .setTitle(R.string.n107_19_title_modify_save_location)
                    .setMessage(R.string.n107_18_msg_modify_save_location_scan)
                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 通知
                            viewModel.selectDirectoryEvent.postValue(flagShouldFinish);
                        }
                    })
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
