/*
 * Non-cancelable fragment that shows a one-line message with OK. Pressing OK posts an empty value
 * to reservationOkEvent on the activity's DoubleEventViewModel, handing the decision to whoever
 * observes it.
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

public class ConfirmDialogFragment3 extends DialogFragment {

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        this.setCancelable(false);

        try {
            class ReservationOkListener implements DialogInterface.OnClickListener {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // The activity, not this fragment, is the ViewModel owner, so the event
                    // reaches observers that outlive this dialog.
                    @NonNull FragmentActivity activity = ConfirmDialogFragment3.this.requireActivity();
                    @SuppressLint("ViewModelConstructorInFragment") DoubleEventViewModel model = new ViewModelProvider(activity).get(DoubleEventViewModel.class);
                    // postValue delivers on the main thread later, and null is sent because only
                    // the fact that the event happened matters.
                    model.reservationOkEvent.postValue(null);
                }
            }
            return new AlertDialogBuilder(this.requireContext())
                    .setMessage(R.string.common_reservation_recordSchedule_successfulReservation)
                    .setPositiveButton(R.string.common_ok, new ReservationOkListener())
                    .create();

        } catch (Exception e) {
            // If creation throws, for example because the fragment is detached, the fragment
            // dismisses itself and falls back to the default dialog rather than returning null.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
