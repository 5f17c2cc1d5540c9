/*
 * Serves WifiDirectConnector's network search and reports through two shared one-element arrays.
 * searchingFlag drops to false when a search run ends, and foundFlag rises to true on a match. The
 * connect loop polls both, either to restart the search or to return.
 */
package app.wifidirect;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.Printer;
import app.printer.PrinterSearch;

/**
 * Search callback that copies the found printer's details into the target printer
 * when its MAC address matches.
 */
public final class MacMatchListener implements PrinterSearch.DeviceFinderCallback {
    public final String targetMac;
    public final PrinterDevice printer;
    public final boolean[] foundFlag;
    public final boolean[] searchingFlag;

    public MacMatchListener(final String targetMac, final PrinterDevice printer,
            final boolean[] foundFlag, final boolean[] searchingFlag) {
        this.targetMac = targetMac;
        this.printer = printer;
        this.foundFlag = foundFlag;
        this.searchingFlag = searchingFlag;
    }

    @Override
    public final void onSearchFinished(int errorCode) {
        searchingFlag[0] = false;
    }

    @Override
    public final void onPrinterFound(Printer foundPrinter) {
        String mac = foundPrinter.getMacAddress();
        // The comparison ignores letter case, and a found printer with a null MAC does not match.
        if (targetMac.equalsIgnoreCase(mac)) {
            // A matching MAC on a printer that is not a PrinterDevice is ignored, so foundFlag
            // stays false.
            if (foundPrinter instanceof PrinterDevice) {
                PrinterDevice tmpPrinter = (PrinterDevice) foundPrinter;
                printer.setIpAddress(foundPrinter.getIpAddress());
                printer.setProtocolSearching(tmpPrinter.getProtocolSearching());
                printer.setProtocolGettingStatus(tmpPrinter.getProtocolGettingStatus());
                printer.setDeviceId(tmpPrinter.getDeviceId());
                printer.setModelName(foundPrinter.getModelName());
                // Connection type 2 is the same value WifiDirectSearch assigns to its peer
                // entries.
                printer.setConnectionType(2);
                foundFlag[0] = true;
            }
        }
    }
}
