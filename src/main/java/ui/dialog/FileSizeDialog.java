/*
 * Shows a dialog that cannot be cancelled, states a file size passed in the fragment arguments and
 * offers two buttons that post to the activity-scoped PairEventViewModel through
 * PositiveClickListener and NegativeClickListener. Without arguments, or if any step throws, it
 * dismisses itself and returns the default DialogFragment dialog.
 */
package ui.dialog;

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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel2.PairEventViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class FileSizeDialog extends DialogFragment {
   @Override
   @NonNull
   public final Dialog onCreateDialog(@Nullable Bundle bundle) {
      try {
         Bundle arguments = this.getArguments();
         if (arguments == null) {
            this.dismiss();
            return super.onCreateDialog(bundle);
         } else {
            FragmentActivity activity = this.requireActivity();
            PairEventViewModel viewModel = new ViewModelProvider(activity).get(PairEventViewModel.class);
            // A missing args_file_size key reads as 0.0, the Bundle default.
            double fileSize = arguments.getDouble("args_file_size");
            Context context = this.requireContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(null);
            builder.setCancelable(false);
            this.setCancelable(false);
            // The "layout_inflater" name is Context.LAYOUT_INFLATER_SERVICE; the layout is
            // inflated without a parent.
            View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_file_size, null);
            AlertDialog dialog = builder.create();
            dialog.setView(view);
            TextView sizeText = (TextView) view.findViewById(R.id.size_text);
            String format = this.getString(R.string.file_size_dialog_format);
            Object[] formatArgs = new Object[1];
            // The size becomes a string first, so 2.5 shows as 2.5 and 3 as 3.0, and the format
            // string must take a string argument.
            formatArgs[0] = String.valueOf(fileSize);
            sizeText.setText(String.format(format, formatArgs));
            view.findViewById(R.id.file_size_dialog_on_create_dialog_3c9).setOnClickListener(new PositiveClickListener(viewModel));
            view.findViewById(R.id.file_size_dialog_on_create_dialog).setOnClickListener(new NegativeClickListener(viewModel));
            return dialog;
         }
      } catch (Exception e) {
         this.dismiss();
         return super.onCreateDialog(bundle);
      }
   }
}
