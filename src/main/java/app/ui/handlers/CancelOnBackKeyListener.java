/*
 * Cancels the dialog when the back key goes up; because false is always returned, the event still
 * counts as unhandled and normal key processing goes on.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity;

public final class CancelOnBackKeyListener implements DialogInterface.OnKeyListener {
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
