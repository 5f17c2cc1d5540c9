/*
 * Builds a non-cancelable dialog from the dialog_contents_downloading layout through data binding,
 * without buttons and without any view-model events. With no buttons and cancel disabled, it
 * closes only when dismissed in code. If inflation or building throws, the fragment requests
 * dismissal and returns the base dialog.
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
 * SmartGettingStartContentsDownloadingDialogFragment.
 * This class is responsible shows downloading dialog.
 */
public class SmartGettingStartContentsDownloadingDialogFragment extends DialogFragment {
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    try {
      DialogContentsDownloadingBinding binder =
        (DialogContentsDownloadingBinding) DataBindingUtil.inflate(requireActivity().getLayoutInflater(),
          R.layout.dialog_contents_downloading, null, false);

      AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
      AlertDialog alertDialog = builder.create();
      alertDialog.setView(binder.getRoot());
      // Set on the fragment, because the fragment's setting overrides the dialog's own flag for
      // back presses and outside touches.
      setCancelable(false);
      return alertDialog;
    } catch (Exception e) {
      // onCreateDialog must return a Dialog, so the base one is returned even while dismissal is
      // pending.
      dismiss();
      return super.onCreateDialog(savedInstanceState);
    }
  }
}
