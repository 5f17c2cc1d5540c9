package app.printer.discovery;

import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;

public final class SearchSessionListener implements PrinterDiscovery.DiscoveryCallback {

    public final ResolveQueue session;

    public SearchSessionListener(ResolveQueue session) {
        this.session = session;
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
        session.enqueue(info);
    }
}
