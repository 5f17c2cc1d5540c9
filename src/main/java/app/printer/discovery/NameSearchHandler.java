/*
 * Resolves printers found by network discovery one at a time, looking for the one whose MAC
 * address matches a target. For each queued entry with a host, it runs an SNMP and a UDP search
 * against that host through the owning PrinterSearch's search queue. A match is stored in
 * owner.foundPrinter, which discoverByMac polls, and the search is then stopped. Any other outcome
 * completes the current entry so the queue moves on.
 */
package app.printer.discovery;

import androidx.annotation.WorkerThread;

import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;
import printer.Printer;
import app.search.UdpSearch;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;

public final class NameSearchHandler implements ResolveQueue.Resolver {

    public final PrinterSearch owner;
    public final String macAddress;
    public NameSearchHandler(PrinterSearch owner, String macAddress) {
        this.owner = owner;
        this.macAddress = macAddress;
    }

    @Override
    public void resolve(PrinterInfo info, ResolveQueue queue) {
        String host = info.host;
        // Entries with no host, or marked as ignored, are completed at once so the queue is not
        // left waiting on them.
        if (host == null) {
            queue.completeCurrent();
        } else {

            if (info.isIgnored()) {
                queue.completeCurrent();
                return;
            }
            final ResolveQueue localResolveQueue = queue;

            Search.Callback searchCallback = new Search.Callback() {
                @Override
                @WorkerThread
                public void onSearchFinished() {
                    // When the search ends without a match, the queue is cancelled and the entry
                    // completed so the next host can be tried.
                    owner.searchQueue.cancel();
                    localResolveQueue.completeCurrent();
                }

                @Override
                @WorkerThread
                public void onPrinterFound(Printer printer) {
                    String mac = printer.getMacAddress();
                    if (mac == null) {
                        localResolveQueue.completeCurrent();
                    } else {
                        // The target is compared with separators removed and case ignored, so a
                        // printer reporting AA:bb:CC:00:11:22 matches aabbcc001122. On a match the
                        // entry is left open and the search is stopped instead.
                        if (mac.replace(":", "").equalsIgnoreCase(macAddress)) {
                            owner.foundPrinter = (PrinterDevice) printer;
                            owner.foundPrinter.setNsdUuid(info.uuid);
                            owner.foundPrinter.setNsdMdl(info.model);
                            owner.stopSearch();
                        } else {
                            localResolveQueue.completeCurrent();
                        }
                    }
                }

            };
            owner.searchQueue.start(searchCallback, new SearchSourceWrapper(new SnmpSearch(host)), new SearchSourceWrapper(new UdpSearch(host)));
        }
    }
}
