/*
 * When run, shows the remote UI error dialog for the fragment, unless there is no fragment manager
 * or a dialog tagged REMOTE_UI_ERROR_TAG is already open; closing the dialog calls the fragment's
 * onBackKey.
 */
package app.remote.ui;

import androidx.fragment.app.FragmentManager;

import app.dialog.ConfirmDialog;

public final class ErrorDialogRunnable implements Runnable {
    public final RemoteUiFragment fragment;

    public ErrorDialogRunnable(RemoteUiFragment remoteUiFragment) {
        this.fragment = remoteUiFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FragmentManager activityFragmentManager = this.fragment.getActivityFragmentManager();
        if (activityFragmentManager != null && activityFragmentManager.findFragmentByTag("REMOTE_UI_ERROR_TAG") == null) {
            ConfirmDialog.newWithMessageIds(this.fragment.new RemoteUiDialogListener(), R.string.n5028_prtmsg, R.string.n5029_prtmsg, 0, true).showDialog(activityFragmentManager, "REMOTE_UI_ERROR_TAG");
        }
    }
}
