/*
 * Shows a non-cancelable attention dialog with a title, a message and a single OK button. The OK
 * button posts okEvent on the activity-scoped GuideDialogViewModel, so the host activity can react
 * after the dialog closes. If setup throws, the fragment requests dismissal and returns the base
 * dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import guide.GuideDialogViewModel;

/**
 * SmartGettingStartGuideDialogFragment.
 * </p>
 * Used to handle Smart Getting Start guide dialog.
 *
 */
public class SmartGettingStartGuideDialogFragment extends DialogFragment {
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    try {
      ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
      GuideDialogViewModel viewModel = viewModelProvider.get(GuideDialogViewModel.class);

      AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
      builder
        .setTitle(R.string.app_sgs_attention_title)
        .setMessage(R.string.app_sgs_attention_msg)
        .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
              // AlertDialog buttons dismiss the dialog on their own after this listener returns,
              // so no dismiss call is needed.
              viewModel.okEvent.postValue(null);
            }
          });
      AlertDialog alertDialog = builder.create();
      // Because cancel is disabled, OK is the only way to close the dialog from the UI.
      setCancelable(false);
      return alertDialog;
    } catch (Exception e) {
      // The base dialog is returned because the method's result must be non-null.
      dismiss();
      return super.onCreateDialog(savedInstanceState);
    }
  }
}
