/*
 * Shows a non-cancellable notice about a deleted directory, whose OK button posts null on
 * directoryDeletedEvent of the activity-scoped DirectoryViewModel. SelectDirectoryDialogFragment
 * fetches the same DirectoryViewModel type from the activity, so both dialogs report to one shared
 * instance.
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
 * ディレクトリ削除ダイアログ.<br>
 */
public class DirectoryDeletedDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセルされないように
        setCancelable(false);

        // The ViewModel lookup and the builder both need an attached fragment; if either throws,
        // the catch dismisses and returns the default dialog.
        try {
            // ViewModel
            final DirectoryViewModel viewModel =
                    new ViewModelProvider(requireActivity()).get(DirectoryViewModel.class);

            return new AlertDialogBuilder(requireContext())
                    .setMessage(R.string.n107_20_msg_deleted_save_location_scan)
                    .setPositiveButton(R.string.n7_18_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 通知を行う
                                    viewModel.directoryDeletedEvent.postValue(null);
                                }
                            })
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
