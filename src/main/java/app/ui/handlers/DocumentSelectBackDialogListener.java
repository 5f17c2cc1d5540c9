/*
 * Dialog button handler that reopens the single-file picker on the held document selection
 * activity; the dialog and button index passed in are not consulted.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.DocumentSelectActivity;

public final class DocumentSelectBackDialogListener implements DialogInterface.OnClickListener {
    public final DocumentSelectActivity activity;
    public DocumentSelectBackDialogListener(DocumentSelectActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) { DocumentSelectActivity.openSingleFilePicker(this.activity); }
}
