/*
 * Builds an AlertDialog that cannot be cancelled, with a fixed title, message and one OK button
 * whose click goes through ConfirmClickListener. The AliasEventViewModel comes from a provider
 * scoped to the activity, so observers in that activity see the event.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel2.AliasEventViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ConfirmDialogFragment extends DialogFragment {
   @Override
   @NonNull
   public final Dialog onCreateDialog(@Nullable Bundle bundle) {
      try {
         FragmentActivity activity = this.requireActivity();
         AliasEventViewModel viewModel = new ViewModelProvider(activity).get(AliasEventViewModel.class);
         AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
         builder.setTitle(R.string.confirm_dialog_fragment_title).setMessage(R.string.confirm_dialog_fragment_message).setPositiveButton(R.string.dialog_ok, new ConfirmClickListener(viewModel));
         AlertDialog dialog = builder.create();
         this.setCancelable(false);
         return dialog;
      } catch (Exception e) {
         // On any failure the fragment dismisses itself and falls back to the plain DialogFragment
         // dialog, so a non-null dialog is still returned.
         this.dismiss();
         return super.onCreateDialog(bundle);
      }
   }
}
