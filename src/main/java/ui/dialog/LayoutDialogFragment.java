/*
 * Presents the data-bound dialog_smart_getting_start_progress layout in an AlertDialog that back
 * presses and outside touches cannot cancel.
 */
package ui.dialog;

import app.ui.binding.BaseDataBinding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class LayoutDialogFragment extends DialogFragment {
   @Override
   @NonNull
   public final Dialog onCreateDialog(@Nullable Bundle bundle) {
      try {
         LayoutInflater inflater = this.requireActivity().getLayoutInflater();
         // With a null parent and attachToParent false, the binding's root stays outside any view
         // hierarchy until the dialog takes it below.
         BaseDataBinding binding = (BaseDataBinding) DataBindingUtil.inflate(inflater, R.layout.dialog_smart_getting_start_progress, null, false);
         Context context = this.requireContext();
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         AlertDialog dialog = builder.create();
         View root = binding.getRoot();
         dialog.setView(root);
         this.setCancelable(false);
         return dialog;
      } catch (Exception e) {
         // Any exception leads to dismissal and the base class dialog, so null is never returned.
         this.dismiss();
         return super.onCreateDialog(bundle);
      }
   }
}
