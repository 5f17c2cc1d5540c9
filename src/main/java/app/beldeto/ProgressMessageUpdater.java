/*
 * Replaces the message of the fragment's progress dialog with a fixed string resource, doing
 * nothing when the dialog fragment or its dialog is absent.
 */
package app.beldeto;

import android.app.ProgressDialog;

import androidx.fragment.app.DialogFragment;

public final class ProgressMessageUpdater implements Runnable {

    public final WebDavServerFragment fragment;

    public ProgressMessageUpdater(WebDavServerFragment webDavServerFragment) {
        this.fragment = webDavServerFragment;
    }

    @Override
    public final void run() {
        ProgressDialog progressDialog;
        WebDavServerFragment webDavServerFragment = this.fragment;
        // The string is fetched before the null checks, so the activity must be non-null even when
        // no dialog exists. The dialog is cast to ProgressDialog.
        String string = webDavServerFragment.getActivity().getString(2131886664);
        DialogFragment dialogFragment = webDavServerFragment.progressDialogFragment;
        if (dialogFragment == null || (progressDialog = (ProgressDialog) dialogFragment.getDialog()) == null) {
            return;
        }
        progressDialog.setMessage(string);
    }
}
