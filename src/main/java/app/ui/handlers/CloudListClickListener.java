/*
 * Dialog button listener that re-enables the cloud content list activity's actions; the button
 * index is ignored, so every button has the same effect.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudContentListActivity;

public final class CloudListClickListener implements DialogInterface.OnClickListener {
    public final CloudContentListActivity activity;

    public CloudListClickListener(CloudContentListActivity cloudContentListActivity) {
        this.activity = cloudContentListActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.enableActions();
    }
}
