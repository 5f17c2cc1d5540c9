/*
 * Shows a connection error for the cloud download activity. It hides the progress dialog, logs a
 * CloudConnectionError screen view and opens an untitled alert whose OK button finishes the
 * activity.
 */
package app.ui.handlers;

import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudContentDownloadActivity;

public final class ConnectionErrorRunnable implements Runnable {
    public final CloudContentDownloadActivity activity;

    public ConnectionErrorRunnable(CloudContentDownloadActivity cloudContentDownloadActivity) {
        this.activity = cloudContentDownloadActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CloudContentDownloadActivity cloudContentDownloadActivity = this.activity;
        // Uses hide() rather than dismiss(), so the progress dialog object is kept and can be
        // shown again.
        cloudContentDownloadActivity.progressDialog.hide();
        AnalyticsLogger.logScreenView("CloudConnectionError");
        new AlertDialogBuilder(cloudContentDownloadActivity).setTitle(null).setMessage(R.string.events_handling_coroutine_message_61f).setPositiveButton(R.string.dialog_ok, new FinishOnClickListener4(cloudContentDownloadActivity)).create().show();
    }
}
