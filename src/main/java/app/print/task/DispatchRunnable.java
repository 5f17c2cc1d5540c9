package app.print.task;

import app.event.ConnectionEvent;

import app.measurement.ClientInfo;
import app.measurement.PrintHandler;

import app.printpreview.PrintPreviewFragment;

/*
 * Delivers a connection event to a fragment, or hands client info to a print handler.
 */

public final class DispatchRunnable implements Runnable {
    /**
     * The role of target depends on kind. For kind 0 it is the fragment, and for kind 1 it is the
     * ClientInfo, with the PrintHandler in payload.
     */
    public final Object target;
    public final Object payload;
    public final int kind;

    public DispatchRunnable(PrintHandler printHandler, ClientInfo clientInfo) {
        this.kind = 1;
        this.target = clientInfo;
        this.payload = printHandler;
    }

    public DispatchRunnable(PrintPreviewFragment fragment, ConnectionEvent event) {
        this.kind = 0;
        this.target = fragment;
        this.payload = event;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PrintPreviewFragment callback = (PrintPreviewFragment) target;
                // A null fragment means the event is dropped.
                if (callback != null) {
                    ConnectionEvent event = (ConnectionEvent) payload;
                    callback.onPrintRequestResult(event);
                }
                return;
            }
            // Covers kind 1. prepare() always runs before update().
            default: {
                ClientInfo info = (ClientInfo) target;
                PrintHandler handler = (PrintHandler) payload;
                handler.owner.prepare();
                handler.owner.update(info);
                return;
            }
        }
    }
}
