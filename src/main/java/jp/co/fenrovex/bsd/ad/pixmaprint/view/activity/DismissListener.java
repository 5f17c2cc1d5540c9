/*
 * Closes the activity when the result message is dismissed, but only while the progress helper's
 * state is 3; any other state leaves the screen open.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnDismissListener {
    private final SendCallback callback;

    public DismissListener(final SendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (callback.activity.progressHelper.state == 3) {
            callback.activity.finish();
        }
    }
}
