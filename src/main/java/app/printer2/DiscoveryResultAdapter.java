/*
 * Feeds printers reported by discovery into the resolve queue, dropping those whose isIgnored
 * returns true.
 */
package app.printer2;

import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;

public final class DiscoveryResultAdapter implements PrinterDiscovery.DiscoveryCallback {
    public final ResolveQueue resolveQueue;

    public DiscoveryResultAdapter(ResolveQueue resolveQueue) {
        this.resolveQueue = resolveQueue;
    }

    /**
     * A timeout adds nothing to the queue and stops nothing here.
     */
    @Override
    public final void onTimeout() {
        // no-op
    }

    @Override
    public final void onPrinterFound(final PrinterInfo printerInfo) {
        // Only results whose isIgnored returns false are queued. Ignored ones are dropped.
        if (!printerInfo.isIgnored()) {
            this.resolveQueue.enqueue(printerInfo);
        }
    }
}
