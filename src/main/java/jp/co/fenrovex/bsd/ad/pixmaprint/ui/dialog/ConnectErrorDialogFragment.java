/*
 * Shows a non-cancellable error dialog with a single button. Tapping it posts null on
 * guideToWebGsEvent of the ViewUtil object obtained from the activity-scoped ViewModelProvider, so
 * the activity's observer decides what happens next. The dialog has no negative or cancel path.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import lc.ViewUtil;

/**
 * 接続エラーダイアログクラス.<br>
 */
public class ConnectErrorDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the fragment is detached, requireActivity or requireContext throws, and the catch
        // dismisses and falls back to the default dialog.
        try {
            // ViewModel
            ViewUtil viewModel =
                    new ViewModelProvider(requireActivity()).get(ViewUtil.class);

            // Cancelability is turned off both on the fragment here and on the builder below, so
            // neither back nor a touch outside closes the dialog.
            setCancelable(false);

            // 選択肢ダイアログ
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.n185_12_velvanex_error_guide_to_webgs)
                    .setPositiveButton(R.string.n185_13_velvanex_guide_to_webgs_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 通知を行う
                                    viewModel.guideToWebGsEvent.postValue(null);
                                }
                            })
                    .setCancelable(false)
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
