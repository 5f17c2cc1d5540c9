/*
 * Reuses the downloading layout but replaces its text with the wait message, giving a
 * non-cancelable dialog without buttons. It can close only when dismissed in code. Any exception
 * during setup leads to a dismissal request and the base dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import binding.DialogContentsDownloadingBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * SmartGettingStartContentsURLAccessingDialogFragment.
 * Shows a non-cancelable wait dialog.
 */
public class SmartGettingStartContentsURLAccessingDialogFragment extends DialogFragment {
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    try {
      DialogContentsDownloadingBinding binder =
        (DialogContentsDownloadingBinding) DataBindingUtil.inflate(requireActivity().getLayoutInflater(),
        R.layout.dialog_contents_downloading, null, false);

      AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
      AlertDialog alertDialog = builder.create();
      // This replacement of the layout's text is the only difference from
      // SmartGettingStartContentsDownloadingDialogFragment.
      binder.text.setText(R.string.n13_4_msg_wait);
      alertDialog.setView(binder.getRoot());
      // The fragment-level flag blocks both the back key and outside touches.
      setCancelable(false);
      return alertDialog;
    } catch (Exception e) {
      dismiss();
      return super.onCreateDialog(savedInstanceState);
    }
  }
}
