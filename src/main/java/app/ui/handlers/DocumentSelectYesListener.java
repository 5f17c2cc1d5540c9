/*
 * Dialog button handler that restores the document selection activity's layouts by calling
 * setLayoutsVisible(true); every button index gives the same result.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.DocumentSelectActivity;

public final class DocumentSelectYesListener implements DialogInterface.OnClickListener {
    public final DocumentSelectActivity activity;
    public DocumentSelectYesListener(DocumentSelectActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int unused = DocumentSelectActivity.DEFAULT_VALUE;
        this.activity.setLayoutsVisible(true);
    }
}
