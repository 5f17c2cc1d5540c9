/*
 * Dialog button handler that makes the document selection activity's layouts visible again,
 * whatever the button index; it does the same as DocumentSelectYesListener.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.DocumentSelectActivity;

public final class DocumentSelectDismissListener implements DialogInterface.OnClickListener {
    public final DocumentSelectActivity activity;
    public DocumentSelectDismissListener(DocumentSelectActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int unused = DocumentSelectActivity.DEFAULT_VALUE;
        this.activity.setLayoutsVisible(true);
    }
}
