package r9;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * Closes the screen that shows the dialog.
 */
public final class PaperSettingCancelListener implements DialogInterface.OnClickListener {
    private final DialogFragment fragment;

    public PaperSettingCancelListener(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requireActivity().finish();
    }
}
