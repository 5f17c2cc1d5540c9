/*
 * Runs an SNMP search and a UDP search against the same host as one PrinterSearch. startSearch
 * refuses while either is busy, then resets both result slots to -1 under lock. It then starts
 * each search with a CombinedSearchListener that writes back into snmpResult or udpResult, so the
 * two results are merged only after both arrive.
 */
package app.search;

import androidx.annotation.NonNull;

import app.printer.PrinterSearch;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;

/*
 * searches for printer devices with both snmp and udp
 */
public final class DualProtocolSearch implements PrinterSearch {
    public final SnmpSearch snmpSearch;
    public final UdpSearch udpSearch;
    /**
     * -1 means no result yet for the current run; read and written only under lock.
     */
    public int snmpResult = -1;
    public int udpResult = -1;
    public final Object lock;

    public DualProtocolSearch(@NonNull String host) {
        this.lock = new Object();
        this.snmpSearch = new SnmpSearch(host);
        this.udpSearch = new UdpSearch(host);
    }

    @Override
    public int startSearch(@NonNull DeviceFinderCallback listener) {
        synchronized (this.lock) {
            // don't allow if currently running
            if (snmpSearch.isWorking())
                return -1;
            boolean udpSearching;
            // UdpSearch guards searching with its own monitor, so it is read under that monitor.
            synchronized (udpSearch) {
                udpSearching = udpSearch.searching;
            }
            if (udpSearching)
                return -1;

            this.udpResult = -1;
            this.snmpResult = -1;
        }

        // search with both snmp and udp
        int snmpStart = snmpSearch.startSearch(new CombinedSearchListener(this, listener, 1));
        // A nonzero start return throws RuntimeException, and when SNMP fails this way UDP is
        // never started.
        if (snmpStart != 0)
            throw new RuntimeException();
        int udpStart = udpSearch.startSearch(new CombinedSearchListener(this, listener, 0));
        if (udpStart != 0)
            throw new RuntimeException();

        return 0;
    }

    @Override
    public int stopSearch() {
        synchronized (this.lock) {
            snmpSearch.stopSearch();
            this.udpSearch.stopRequested = true;
        }

        return 0;
    }
}
