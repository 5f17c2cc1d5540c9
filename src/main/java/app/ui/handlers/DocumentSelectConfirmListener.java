/*
 * Callback run when a DialogUtils dialog is dismissed: it hands the URI list it was built with to
 * the document selection activity's viewer.
 */
package app.ui.handlers;

import java.util.ArrayList;

import app.dialog3.DialogUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.DocumentSelectActivity;

public final class DocumentSelectConfirmListener implements DialogUtils.DismissCallback {
    public final DocumentSelectActivity activity;
    public final ArrayList uris;
    public DocumentSelectConfirmListener(DocumentSelectActivity activity, ArrayList uris) {
        this.activity = activity;
        this.uris = uris;
    }
    @Override
    public final void onDismissed() {
        int i = DocumentSelectActivity.DEFAULT_VALUE;
        DocumentSelectActivity activity = this.activity;
        activity.getClass();
        ArrayList uris = this.uris;
        // With an empty list the viewer is not started, and the dismissal has no further effect.
        if (uris.size() != 0) {
            activity.startViewerWithUris(uris);
        }
    }
}
