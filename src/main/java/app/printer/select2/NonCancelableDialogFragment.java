/*
 * A dialog fragment that the user cannot cancel with back or an outside touch;
 * setCancelable(false) is applied in both creation callbacks.
 */
package app.printer.select2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class NonCancelableDialogFragment extends DialogFragment {
    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is set before super builds the dialog.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable @Override public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        // The flag is set on this path too, so it is in place whichever creation callback the
        // framework runs.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
