/*
 * Dialog button handler that sends the held document selection activity to its multi-file picker,
 * whatever dialog or button index it receives.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.DocumentSelectActivity;

public final class DocumentSelectCancelDialogListener implements DialogInterface.OnClickListener {
    public final DocumentSelectActivity activity;
    public DocumentSelectCancelDialogListener(DocumentSelectActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DocumentSelectActivity.openMultiFilePicker(this.activity);
    }
}
