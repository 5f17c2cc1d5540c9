/*
 * Closes the viewer when a dialog is dismissed while its dialog helper is in state 3; in any other
 * state the activity stays open.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;

public final class ViewerDismissListener implements DialogInterface.OnDismissListener {
    public final ViewerActivity viewerActivity;

    public ViewerDismissListener(ViewerActivity activity) {
        this.viewerActivity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (viewerActivity.dialogHelper.state == 3) {
            viewerActivity.finish();
        }
    }
}
