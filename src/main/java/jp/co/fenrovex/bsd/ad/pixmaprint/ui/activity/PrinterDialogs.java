package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.dialog.AlertDialogBuilder;
import app.printer.select2.NonCancelableDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Dialogs of the printer search screens.
 */
public final class PrinterDialogs {

    private PrinterDialogs() {
    }

    /** Tells what to check when the printer is not found; OK closes it. */
    public static final class PrinterNotFoundDialog extends NonCancelableDialogFragment {
        public static PrinterNotFoundDialog newInstance() {
            return new PrinterNotFoundDialog();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.ble_printer_not_found_guide)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .create();
        }
    }
}
