/*
 * Holds a fragment and an event so the pair can be posted to a Handler; when it runs, it casts
 * both back and hands the event to the fragment's print-request callback, skipping a null
 * fragment.
 */
package app.print.task;

import app.event.ConnectionEvent;

import app.printpreview.PrintPreviewFragment;

/*
 * Delivers a connection event to a fragment.
 */

public final class DispatchRunnable implements Runnable {
    /** For kind 0 target is the fragment and payload the event. */
    public final Object target;
    public final Object payload;
    public final int kind;

    public DispatchRunnable(PrintPreviewFragment fragment, ConnectionEvent event) {
        // This is the only constructor and kind is final, so run always takes the kind 0 branch.
        this.kind = 0;
        this.target = fragment;
        this.payload = event;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PrintPreviewFragment callback = (PrintPreviewFragment) target;
                if (callback != null) {
                    ConnectionEvent event = (ConnectionEvent) payload;
                    callback.onPrintRequestResult(event);
                }
                return;
            }
            default:
                return;
        }
    }
}
