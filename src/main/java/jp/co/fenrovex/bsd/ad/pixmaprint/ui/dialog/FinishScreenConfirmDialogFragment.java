/*
 * Asks for confirmation before the screen is closed. Yes goes to a PaperSettingCancelListener
 * built with this fragment, and No goes to the shared FinishScreenListeners.cancelListener.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import r9.PaperSettingCancelListener;

import yb.FinishScreenListeners;

/**
 * 画面を閉じる事を確認するダイアログ.<br>
 */
public class FinishScreenConfirmDialogFragment extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Unlike the other dialogs here, building is not wrapped in a try, so requireContext
        // throws if the fragment is not attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.n303_1_common_confirm_screen_remove);
        builder.setPositiveButton(R.string.n69_28_yes, new PaperSettingCancelListener(this));
        builder.setNegativeButton(R.string.n69_29_no, FinishScreenListeners.cancelListener);

        // キャンセルには非対応
        setCancelable(false);

        return builder.create();
    }
}
