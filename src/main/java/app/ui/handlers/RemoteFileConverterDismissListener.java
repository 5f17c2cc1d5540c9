/*
 * Dismiss listener that ends the remote file converter activity when its dialog closes, reaching
 * the activity through the owning RemoteConvertTask.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.net.Uri;

import app.printer.notify.ServerUrls;
import app.printer.ui.BrowserLauncher;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteFileConverterActivity;

public final class RemoteFileConverterDismissListener implements DialogInterface.OnDismissListener {
    public final RemoteConvertTask owner;
    public RemoteFileConverterDismissListener(RemoteConvertTask owner) { this.owner = owner; }
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        RemoteConvertTask task = owner;
        // Both the state check and finish go through task.activity, so the owner must hold a
        // non-null activity when the dialog is dismissed.
        RemoteFileConverterActivity activity = task.activity;
        // For dialog state 3, the getPsCodeUrl page opens in a browser first; every dismissal then
        // finishes the activity.
        if (activity.dialogManager.dialogState == 3) {
            new BrowserLauncher(activity).launchBrowser(Uri.parse(ServerUrls.getPsCodeUrl()));
        }
        task.activity.finish();
    }
}
