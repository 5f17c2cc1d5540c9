/*
 * Reports a failed cloud download. It hides the progress dialog and shows an untitled alert whose
 * OK button leads, through CloudDownloadOkClickListener, to the image or document selection
 * screen.
 */
package app.ui.handlers;

import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudContentDownloadActivity;

public final class DownloadErrorRunnable implements Runnable {
    public final CloudContentDownloadActivity activity;

    public DownloadErrorRunnable(CloudContentDownloadActivity cloudContentDownloadActivity) {
        this.activity = cloudContentDownloadActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CloudContentDownloadActivity cloudContentDownloadActivity = this.activity;
        cloudContentDownloadActivity.progressDialog.hide();
        // Unlike the connection error alert, OK here does not finish the activity; the next screen
        // depends on the activity's target.
        new AlertDialogBuilder(cloudContentDownloadActivity).setTitle(null).setMessage(R.string.download_error_runnable_message).setPositiveButton(R.string.dialog_ok, new CloudDownloadOkClickListener(cloudContentDownloadActivity)).create().show();
    }
}
