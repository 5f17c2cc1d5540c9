/*
 * Shows a non-cancellable retry prompt whose OK button posts null on printerSearchEvent of the
 * activity-scoped IkkyuViewModel. This is the same ViewModel type that IkkyuFailureDialogFragment
 * uses for its failureEvent.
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
 * プリンター参照ダイアログ.<br>
 */
public class IkkyuPrinterSearchDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセルされないように
        setCancelable(false);

        // If building throws, for example when requireContext fails on a detached fragment, the
        // catch dismisses and returns the default dialog.
        try {
            return new AlertDialogBuilder(requireContext())
                    .setMessage(R.string.n11_12_msg_not_select_retry)
                    .setPositiveButton(R.string.n7_18_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 会員サービスアプリ参照用ViewModel
                                    IkkyuViewModel viewModel =
                                            new ViewModelProvider(requireActivity())
                                                    .get(IkkyuViewModel.class);

                                    // 通知を行う
                                    viewModel.printerSearchEvent.postValue(null);
                                }
                            })
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
