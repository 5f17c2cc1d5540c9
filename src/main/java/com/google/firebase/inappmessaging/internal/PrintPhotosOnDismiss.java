package com.google.firebase.inappmessaging.internal;

import android.net.Uri;

import java.util.ArrayList;

import app.dialog3.DialogUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity;

/**
 * Once the too-large notice is dismissed, prints the photos that passed the size check.
 */
public final class PrintPhotosOnDismiss implements DialogUtils.DismissCallback {
    private final ArrayList<Uri> uris;
    private final PhotoSelectActivity activity;

    public PrintPhotosOnDismiss(ArrayList<Uri> uris, PhotoSelectActivity activity) {
        this.uris = uris;
        this.activity = activity;
    }

    @Override
    public void onDismissed() {
        activity.startPhotoPrint(uris);
    }
}
