package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener that calls callback.dismissDialog() for every click, whichever button was pressed.
 */
public final class InAppDismissListener implements DialogInterface.OnClickListener {
    public final com.google.firebase.inappmessaging.internal.RetryWaitDialogCancelAction callback;

    public InAppDismissListener(com.google.firebase.inappmessaging.internal.RetryWaitDialogCancelAction callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.callback.dismissDialog();
    }
}
