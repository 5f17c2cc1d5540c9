/*
 * Shows a non-cancellable prompt whose message resource ID is supplied through newInstance, with a
 * navigate button that posts null on navigateEvent of the activity-scoped
 * WebGettingStartViewModel. For two network-setup messages, a close button is added that posts
 * null on closeEvent instead, so the observer can tell which choice was made.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import ac.WebGettingStartViewModel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Web Getting Start ナビゲートダイアログクラス.<br>
 */
public class WebGettingStartNavigateDialogFragment extends DialogFragment {
    /**
     * インスタンス生成.<br>
     *
     * @param msgId メッセージID
     * @return the instance
     */
    public static WebGettingStartNavigateDialogFragment newInstance(int msgId) {
        // Keeping the ID in the arguments rather than in a field lets it survive fragment
        // recreation.
        WebGettingStartNavigateDialogFragment fragment =
                new WebGettingStartNavigateDialogFragment();
        Bundle args = new Bundle();
        args.putInt("key_args_message", msgId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // キャンセル時に閉じない
        setCancelable(false);

        // 引数取得
        Bundle args = getArguments();
        if (args == null) {
            // 引数無しの場合は終了
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // メッセージID
        int message = args.getInt("key_args_message");

        try {
            // ViewModel
            final WebGettingStartViewModel viewModel =
                    new ViewModelProvider(requireActivity()).get(WebGettingStartViewModel.class);

            // ダイアログ
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext())
                    .setMessage(getString(message))
                    .setPositiveButton(R.string.n185_13_velvanex_guide_to_webgs_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 通知を行う
                                    viewModel.navigateEvent.postValue(null);
                                }
                            });

            // The comparison is by resource ID. Example:
            // newInstance(R.string.n185_17_webgs_after_network_setup) gets both buttons, while any
            // other ID gets only the navigate button.
            if (message == R.string.n195_5_isetup_network_setup_failure ||
                    message == R.string.n185_17_webgs_after_network_setup) {
                // ネットワーク設定関連のメッセージの場合のみ[閉じる]選択肢を追加
                dialogBuilder.setNegativeButton(R.string.n9_4_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 通知を行う
                                viewModel.closeEvent.postValue(null);
                            }
                        });
            }

            return dialogBuilder.create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
