package app.printer.discovery;

import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;

public final class SearchSessionListener implements PrinterDiscovery.DiscoveryCallback {

    public final ResolveQueue resolveQueue;

    public SearchSessionListener(ResolveQueue resolveQueue) {
        this.resolveQueue = resolveQueue;
    }

    @Override
    public void onTimeout() {

    }

    /**
     * Entries that are not ignored are queued for resolution; onTimeout needs no action.
     */
    @Override
    public void onPrinterFound(PrinterInfo info) {
        if (info.isIgnored()) {
            return;
        }
        resolveQueue.enqueue(info);
    }
}
