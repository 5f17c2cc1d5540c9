/*
 * Builds the ROM update choice dialog: it fetches the RomUpdateViewModel, inflates the layout,
 * wraps it in an AlertDialogBuilder dialog and registers a DialogShowListener that wires the
 * option buttons when the dialog is shown. The view model is scoped to the parent fragment when
 * there is one, else to the activity, so this dialog and whoever observes result share one
 * instance.
 */
package app.dialog3;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.dialog.AlertDialogBuilder;
import app.printer.select2.NonCancelableDialogFragment;
import app.viewmodel2.RomUpdateViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public
class InputDialogFragment extends NonCancelableDialogFragment {

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog;

        try {

            Fragment parentFragment = this.getParentFragment();
            ViewModelStoreOwner viewModelStoreOwner = parentFragment == null ? this.requireActivity() : this.requireParentFragment();
            RomUpdateViewModel viewModel = (new ViewModelProvider(viewModelStoreOwner)).get(RomUpdateViewModel.class);
            // Inflated with a null parent, so layout params from the root are not applied; the
            // view is attached through setView instead.
            View root = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_dialog_rom_update, (ViewGroup)null);
            Dialog created = (new AlertDialogBuilder(this.requireContext())).setView((View)root).create();

            created.setOnShowListener(new DialogShowListener(this, root, viewModel));
            dialog = created;
        } catch (Exception e) {
            this.dismiss();
            dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }
}
