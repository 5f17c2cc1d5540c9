/*
 * Shows a non-cancellable guidance dialog whose text is a title string and a message string joined
 * by a blank line. Its OK button is handled by a PaperSettingCancelListener that receives this
 * fragment.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.dialog.AlertDialogBuilder;

import r9.PaperSettingCancelListener;

/**
 * DMC再登録案内ダイアログ.<br>
 */
public class DmcLimitationDialogFragment extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセル操作時にダイアログを閉じない
        setCancelable(false);

        // Two newlines place the title as its own paragraph above the message inside a single
        // message body; this is done before the try block.
        String message = getString(R.string.dmc_re_registration_guidance_title)
                + "\n\n" + getString(R.string.dmc_re_registration_guidance_message);
        try {
            // ダイアログ
            return new AlertDialogBuilder(requireContext())
                    .setMessage(message)
                    .setPositiveButton(R.string.n7_18_ok, new PaperSettingCancelListener(this))
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
