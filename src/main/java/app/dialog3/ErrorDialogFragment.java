/*
 * Builds a dialog that shows only the fixed error_dialog_fragment_message string through
 * AlertDialogBuilder; no buttons are added here, and the fragment extends
 * NonCancelableDialogFragment.
 */
package app.dialog3;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.dialog.AlertDialogBuilder;
import app.printer.select2.NonCancelableDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ErrorDialogFragment extends NonCancelableDialogFragment {
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialogBuilder(getContext())
                .setMessage(R.string.error_dialog_fragment_message).create();
    }
}
