/*
 * Shows a non-cancellable printer status check prompt whose OK button posts null on
 * checkPrinterStatusEvent of the activity-scoped SubscriptionStatusViewModel. Any actual status
 * check is left to whatever observes that event.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import ac.SubscriptionStatusViewModel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.dialog.AlertDialogBuilder;

/**
 * プリンター状態確認ダイアログ.<br>
 */
public class ZenleVanStatusCheckNavigationDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセル時に閉じない
        setCancelable(false);

        // If the fragment is detached, requireContext throws before anything is shown, and the
        // catch dismisses and returns the default dialog.
        try {
            // ダイアログ生成
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // Fetching from the activity's ViewModelProvider returns the instance that the
            // activity and its other fragments share, so the event reaches their observers.
            final SubscriptionStatusViewModel viewModel =
                    new ViewModelProvider(requireActivity()).get(SubscriptionStatusViewModel.class);

            return new AlertDialogBuilder(requireContext())
                    .setMessage(R.string.subscription_check_printer_status)
                    .setPositiveButton(R.string.n7_18_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 通知を行う
                                    viewModel.checkPrinterStatusEvent.postValue(null);
                                }
                            })
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
