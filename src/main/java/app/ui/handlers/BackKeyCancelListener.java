/*
 * Cancels the dialog when the back key is released and returns false in every case, so the key
 * event is never reported as consumed; cancel also runs any cancel listener on the dialog.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity;

public final class BackKeyCancelListener implements DialogInterface.OnKeyListener {
    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        int requestCode = AppSettingsActivity.REQUEST_CODE;
        // Back key released
        if (keyCode == 4 && keyEvent.getAction() == 1) {
            dialogInterface.cancel();
            return false;
        }
        return false;
    }
}
