package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import androidx.annotation.NonNull;

/**
 * Opens the document off the main thread (ARC devices) and starts the conversion when the open
 * succeeds. The progress dialog is already showing; openDocument posts its own dialogs.
 */
public final class OpenDocumentRunnable implements Runnable {
    @NonNull
    public final LocalFileConverterActivity activity;

    public OpenDocumentRunnable(@NonNull LocalFileConverterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.openDocument(null)) {
            activity.startConversion();
        }
    }
}
