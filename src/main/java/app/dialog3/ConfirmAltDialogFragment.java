/*
 * Non-cancelable fragment that shows a single message with an OK button. Tapping OK posts an empty
 * event to the activity-scoped DoubleEventViewModel, so observers in the activity or its other
 * fragments can react.
 */
package app.dialog3;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel2.DoubleEventViewModel;
import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ConfirmAltDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With cancel off, back presses and outside taps do nothing, which leaves OK as the only
        // way for the user to close it.
        this.setCancelable(false);

        try {
            class ListChangedOkListener implements DialogInterface.OnClickListener {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    @NonNull FragmentActivity activity = ConfirmAltDialogFragment.this.requireActivity();
                    // The model is looked up from the activity at click time, so it is the same
                    // instance the activity and its sibling fragments observe, not one owned by
                    // this fragment.
                    @SuppressLint("ViewModelConstructorInFragment") DoubleEventViewModel model = new ViewModelProvider(activity).get(DoubleEventViewModel.class);
                    model.listChangedOkEvent.postValue(null);
                }
            }
            return new AlertDialogBuilder(this.requireContext())
                    .setMessage(R.string.common_reservation_list_deletedCaution)
                    .setPositiveButton(R.string.common_ok, new ListChangedOkListener())
                    .create();

        } catch (Exception e) {
            // requireContext throws when the fragment is not attached; in that case the fragment
            // closes itself and returns the default Dialog, because onCreateDialog may not return
            // null.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
