/*
 * Reports a failure with a non-cancellable message and an OK button that posts null on
 * failureEvent of the activity-scoped IkkyuViewModel.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import ac.IkkyuViewModel;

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
 * 会員サービスアプリ参照失敗ダイアログクラス.<br>
 */
public class IkkyuFailureDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセル時に閉じない
        setCancelable(false);

        // If building throws, for example on a detached fragment, the fragment dismisses itself
        // and returns the default dialog.
        try {
            return new AlertDialogBuilder(requireContext())
                    .setMessage(R.string.n104_5_3_member_services_err_no_exec)
                    .setPositiveButton(R.string.n7_18_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 会員サービスアプリ参照用ViewModel
                                    IkkyuViewModel viewModel =
                                            new ViewModelProvider(requireActivity())
                                                    .get(IkkyuViewModel.class);

                                    // 通知を行う
                                    viewModel.failureEvent.postValue(null);
                                }
                            })
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
