/*
 * Dialog button listener that finishes the cloud content download activity whichever button is
 * pressed; the connection error alert uses it for OK.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudContentDownloadActivity;

public final class FinishOnClickListener4 implements DialogInterface.OnClickListener {
    public final CloudContentDownloadActivity activity;

    public FinishOnClickListener4(CloudContentDownloadActivity cloudContentDownloadActivity) {
        this.activity = cloudContentDownloadActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
