/*
 * Shows the conversion alert on a RemoteFileConverterActivity, with its status text chosen by
 * document type, and finishes the activity if showing the alert throws.
 */
package app.ui.handlers;

import app.dialog3.DialogManager;
import app.dialog3.DismissDelegate;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteFileConverterActivity;
import app.prefs.CountryStatusMessages;

public final class RemoteConvertTask implements Runnable {
    public final RemoteFileConverterActivity activity;

    public RemoteConvertTask(RemoteFileConverterActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RemoteFileConverterActivity remoteFileConverterActivity = this.activity;
        try {
            // The task returns early while dialog 1 is already showing, so repeated runs do not
            // stack alerts.
            if (remoteFileConverterActivity.dialogManager.isDialogShowing(1)) {
                return;
            }
            boolean stateMatches = true;
            DialogManager dialogManager = remoteFileConverterActivity.dialogManager;
            // The wait dialog's dismiss listener is set again on each run that gets past the check
            // above.
            dialogManager.waitDialog.setOnDismissListener(new DismissDelegate(new RemoteFileConverterDismissListener(this)));
            // The message depends on whether the document is an Office type (2, 3 or 4)
            int state = remoteFileConverterActivity.getDocType();
            // For example, a doc type of 3 keeps stateMatches true and 5 makes it false; that
            // flag, with false as the second argument, picks the status message resource.
            if (state != 2 && state != 3 && state != 4) {
                stateMatches = false;
            }
            remoteFileConverterActivity.dialogManager.showAlert(remoteFileConverterActivity.getString(CountryStatusMessages.getStatusMessageResId(stateMatches, false)), remoteFileConverterActivity.getString(R.string.remote_convert_task_message), remoteFileConverterActivity.getString(R.string.dialog_ok));
        } catch (Exception e) {
            // Any exception from the dialog calls or getString ends the activity unless it is
            // already finishing.
            e.toString();
            if (remoteFileConverterActivity.isFinishing()) {
                return;
            }
            remoteFileConverterActivity.finish();
        }
    }
}
