/*
 * Handles the OK button of a cloud download dialog by leaving the download activity for a
 * selection screen. It goes to the image selector when the activity's target is 0 and to the
 * document selector otherwise, and both branches use the same intent flag value.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudContentDownloadActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.DocumentSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ImageSelectActivity;

public final class CloudDownloadOkClickListener implements DialogInterface.OnClickListener {
    public final CloudContentDownloadActivity activity;

    public CloudDownloadOkClickListener(CloudContentDownloadActivity cloudContentDownloadActivity) {
        this.activity = cloudContentDownloadActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        CloudContentDownloadActivity cloudContentDownloadActivity = this.activity;
        // Only target 0 leads to ImageSelectActivity, and every other value, negative ones
        // included, falls through to DocumentSelectActivity.
        if (cloudContentDownloadActivity.target == 0) {
            Intent intent = new Intent(new Intent(cloudContentDownloadActivity, ImageSelectActivity.class));
            intent.setFlags(603979776);
            cloudContentDownloadActivity.startActivity(intent);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setClass(cloudContentDownloadActivity, DocumentSelectActivity.class);
        intent2.setFlags(603979776);
        cloudContentDownloadActivity.startActivity(intent2);
    }
}
