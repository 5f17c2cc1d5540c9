/*
 * Posted after a document removal; if a callback is set, it is cast to ZoomPreviewFragment and its
 * print range is reset. The event passed in is not stored.
 */
package app.ui.task;

import app.event.StatusEvent;
import app.printpreview.ZoomPreviewFragment;

public final class CallbackRunnable implements Runnable {

    public final RemoveDocumentOperation.Callback callback;

    /** Constructor. */
    public CallbackRunnable(final RemoveDocumentOperation.Callback callback, final StatusEvent event) {

        this.callback = callback;
    }

    @Override
    public void run() {

        if (callback != null) {
            ((ZoomPreviewFragment)callback).resetPrintRange();
        }
    }
}
