/*
 * Offers to open a store page for an app whose ID comes from the arguments under key_args_app_id.
 * Yes posts that ID on openStoreEvent of the activity-scoped StoreGuideViewModel, and No only
 * closes the dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import ac.StoreGuideViewModel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * プリンタアプリストア案内ダイアログ.<br>
 */
public class StoreGuideDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセルされないように
        setCancelable(false);

        // 引数取得
        Bundle args = getArguments();
        if (args == null) {
            // 引数無しの場合は終了
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // アプリID
        final int appId = args.getInt("key_args_app_id");

        try {
            // メッセージ設定
            Context context = requireContext();
            final StoreGuideViewModel viewModel =
                    new ViewModelProvider(requireActivity()).get(StoreGuideViewModel.class);

            return new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.n107_3_install_oip_app_for_func))
                    .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 通知を行う
                            viewModel.openStoreEvent.postValue(appId);
                        }
                    })
                    .setNegativeButton(R.string.n69_29_no, null)
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
