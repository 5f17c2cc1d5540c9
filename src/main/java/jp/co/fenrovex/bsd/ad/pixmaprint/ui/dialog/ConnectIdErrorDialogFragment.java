/*
 * Shows a non-cancellable message dialog whose text resource ID arrives in the fragment arguments
 * under key_args_message_id, with one OK button that only closes it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 接続IDエラーダイアログ.<br>
 */
public class ConnectIdErrorDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセル時に閉じない
        setCancelable(false);

        // 引数取得
        Bundle args = getArguments();
        if (args == null) {
            // 引数無しの場合は終了
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // getInt returns 0 when the key is missing, so callers must put a real string resource ID
        // here.
        int msgId = args.getInt("key_args_message_id");

        try {
            return new AlertDialog.Builder(requireContext())
                    .setMessage(msgId)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
