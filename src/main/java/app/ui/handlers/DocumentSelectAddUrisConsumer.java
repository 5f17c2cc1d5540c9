/*
 * Consumer that filters picked content URIs into a list owned by the caller, appending each one
 * that passes the image size check.
 */
package app.ui.handlers;

import android.net.Uri;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.printer.notify.ImageSizeChecker;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.DocumentSelectActivity;

public final class DocumentSelectAddUrisConsumer implements Consumer {
    public final DocumentSelectActivity activity;
    public final ArrayList uris;
    public DocumentSelectAddUrisConsumer(DocumentSelectActivity activity, ArrayList uris) {
        this.activity = activity;
        this.uris = uris;
    }
    @Override
    public final void accept(Object obj) {
        Uri uri = (Uri) obj;
        int i = DocumentSelectActivity.DEFAULT_VALUE;
        // Oversized URIs are dropped silently and nothing is reported back, so the caller sees
        // only a shorter list.
        if (!ImageSizeChecker.isImageTooLarge(this.activity.getContentResolver(), uri)) {
            this.uris.add(uri);
        }
    }
}
