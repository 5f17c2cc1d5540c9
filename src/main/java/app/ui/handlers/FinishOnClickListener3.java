/*
 * Finishes the RemoteFileConverterActivity when any dialog button is clicked, as neither which nor
 * the dialog argument is read.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteFileConverterActivity;

public final class FinishOnClickListener3 implements DialogInterface.OnClickListener {
    public final RemoteFileConverterActivity activity;

    public FinishOnClickListener3(RemoteFileConverterActivity remoteFileConverterActivity) {
        this.activity = remoteFileConverterActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.finish();
    }
}
