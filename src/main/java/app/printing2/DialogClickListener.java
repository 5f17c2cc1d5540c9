/*
 * Dialog button handler that calls finishImmediately on its activity for every button and ignores
 * which one was pressed.
 */
package app.printing2;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final IJPrintingActivity activity;

    public DialogClickListener(IJPrintingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        IJPrintingActivity.finishImmediately(this.activity);
    }
}
