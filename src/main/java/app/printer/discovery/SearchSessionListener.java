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
    public void onBegin() {

    }

    /**
     * Only supported entries are queued for resolution; onBegin needs no action.
     */
    @Override
    public void onFound(PrinterInfo info) {
        if (!info.isSupported()) {
            return;
        }
        session.enqueue(info);
    }
}
