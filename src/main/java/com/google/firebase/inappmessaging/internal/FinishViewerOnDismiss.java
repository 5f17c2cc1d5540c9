package com.google.firebase.inappmessaging.internal;

import app.dialog3.DialogUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;

/**
 * Once the too-large notice is dismissed, closes the viewer without a print result.
 */
public final class FinishViewerOnDismiss implements DialogUtils.DismissCallback {
    private final ViewerActivity activity;

    public FinishViewerOnDismiss(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed() {
        activity.finish();
    }
}
