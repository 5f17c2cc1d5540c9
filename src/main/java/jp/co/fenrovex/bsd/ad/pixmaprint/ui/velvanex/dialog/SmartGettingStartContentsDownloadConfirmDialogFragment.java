/*
 * Asks the user to confirm a content download by showing its size, which is read as a double from
 * the "args_file_size" argument. OK and Cancel post okEvent and cancelEvent on the activity-scoped
 * DownloadConfirmViewModel. Neither click handler dismisses the dialog, and the dialog is not
 * cancelable. If arguments are missing or any step throws, the fragment requests dismissal and
 * returns the base dialog, because this method must return a non-null Dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import download.DownloadConfirmViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class SmartGettingStartContentsDownloadConfirmDialogFragment extends DialogFragment {
  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    try {
      Bundle args = getArguments();
      // Without arguments there is no size to show, so the fragment dismisses itself instead of
      // building the view.
      if (args == null) {
        dismiss();
        return super.onCreateDialog(savedInstanceState);
      }

      ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
      DownloadConfirmViewModel viewModel = viewModelProvider.get(DownloadConfirmViewModel.class);

      // Bundle.getDouble returns 0.0 when the key is absent.
      double fileSize = args.getDouble("args_file_size");

      Context context = requireContext();

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
      alertDialogBuilder.setTitle(null);
      alertDialogBuilder.setCancelable(false);
      // The builder flag affects only the dialog, but DialogFragment applies its own cancelable
      // setting, so both are turned off to block back and outside touches.
      setCancelable(false);

      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View v = inflater.inflate(
          R.layout.dialog_fragment_smart_getting_start_download_confirmation, null);

      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.setView(v);

      TextView dataSizeTextView = v.findViewById(R.id.data_size);

      String msgFormat = getString(R.string.n185_19_velvanex_contents_size);
      // String.valueOf keeps Java's double text: 12.5 gives "12.5" and 3 gives "3.0". A format
      // with no matching specifier throws, and the catch below handles it.
      String msg = String.format(msgFormat, String.valueOf(fileSize));
      dataSizeTextView.setText(msg);

      TextView okButton = v.findViewById(R.id.ok_button);
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          viewModel.okEvent.postValue(null);
        }
      });

      TextView cancelButton = v.findViewById(R.id.cancel_button);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          viewModel.cancelEvent.postValue(null);
        }
      });

      return alertDialog;

    } catch (Exception e) {
      // Any failure, including a missing view id, ends here.
      dismiss();
      return super.onCreateDialog(savedInstanceState);
    }
  }
}
