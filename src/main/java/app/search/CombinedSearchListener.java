/*
 * Adapts one half of a DualProtocolSearch to the caller's callback. Each instance records its
 * protocol's result in the owner's shared fields under owner.lock, with index 1 for SNMP and 0 for
 * UDP. A merged result is forwarded only once neither field is -1, while found printers pass
 * straight through.
 */
package app.search;

import printer.Printer;
import app.printer.PrinterSearch;

public final class CombinedSearchListener implements PrinterSearch.DeviceFinderCallback {
    public final DualProtocolSearch owner;
    public final PrinterSearch.DeviceFinderCallback listener;
    public final int protocolIndex;

    public CombinedSearchListener(DualProtocolSearch search, PrinterSearch.DeviceFinderCallback listener, int protocolIndex) {
        this.owner = search;
        this.listener = listener;
        this.protocolIndex = protocolIndex;
    }

    @Override
    public void onSearchFinished(int result) {
        int finalResult = -1;
        synchronized (this.owner.lock) {
            if (this.protocolIndex == 1) {
                this.owner.snmpResult = result;
            } else {
                if (this.protocolIndex != 0)
                    throw new IllegalArgumentException();
                this.owner.udpResult = result;
            }

            DualProtocolSearch search = this.owner;
            int snmpResult = search.snmpResult;
            int udpResult = search.udpResult;
            // check if both results are finished
            if (snmpResult == -1 || udpResult == -1) {
                finalResult = -1;
            } else {
                // Priority is 1, then 2, then 0. For example, SNMP 0 with UDP 2 gives 2, and UDP 1
                // with SNMP 2 gives 1.
                finalResult = 0;
                if (snmpResult == 1 || udpResult == 1)
                    finalResult = 1;
                else if (snmpResult == 2 || udpResult == 2)
                    finalResult = 2;
            }
        }

        // Runs outside the lock, and only for the call that completes the pair; while either side
        // is still -1 nothing is forwarded.
        if (finalResult != -1)
            listener.onSearchFinished(finalResult);
    }

    @Override
    public void onPrinterFound(Printer device) {
        listener.onPrinterFound(device);
    }
}
