package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity;

/**
 * Any dismissal, including back or an outside touch, clears cloudEulaPending so the dialog can be
 * shown again.
 */
public final class AboutDismissListener implements DialogInterface.OnDismissListener {
    public final AboutActivity activity;

    public AboutDismissListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.cloudEulaPending = false;
    }
}
