/*
 * Inflates the Smart Getting Start progress layout through data binding into a button-less
 * AlertDialog and disables cancel. It has no events or view model, so it stays up until code
 * dismisses it. On any exception the fragment requests dismissal and returns the base dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import binding.DialogSmartGettingStartProgressBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * SmartGettingStartProgressDialogFragment.
 * </p>
 * This class is responsible to handle progress dialog for
 * Smart Getting Start.
 *
 */
public class SmartGettingStartProgressDialogFragment extends DialogFragment {
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    try {
      // The layout is inflated with a null parent, so it is attached only through setView.
      DialogSmartGettingStartProgressBinding binder =
          (DialogSmartGettingStartProgressBinding) DataBindingUtil.inflate(requireActivity().getLayoutInflater(),
              R.layout.dialog_smart_getting_start_progress, null, false);

      AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
      AlertDialog alertDialog = builder.create();
      alertDialog.setView(binder.getRoot());
      // Blocks the back key and outside touches through the fragment, which overrides the dialog's
      // own flag.
      setCancelable(false);
      return alertDialog;
    } catch (Exception e) {
      dismiss();
      return super.onCreateDialog(savedInstanceState);
    }
  }
}
