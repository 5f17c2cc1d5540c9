/*
 * Handles callbacks from one searcher started by SearchLoop. A finished search clears the entry's
 * inProgress flag, so the loop restarts that searcher on its next pass. A found printer whose
 * lowercased MAC matches one of PrinterFinder's searchedAddresses is stored in slot 0 of the
 * Printer[] in the PairHolder, which PrinterFinder.search polls.
 */
package app.search;

import app.flags.PairHolder;
import printer.Printer;
import app.printer.PrinterSearch;

import java.util.Locale;

public final class PrinterResultListener implements PrinterSearch.DeviceFinderCallback {
    public final SearchState.SearchEntry entry;
    public final PairHolder resultHolder;

    public PrinterResultListener(SearchState.SearchEntry entry, PairHolder resultHolder) {
        this.entry = entry;
        this.resultHolder = resultHolder;
    }

    @Override
    public void onSearchFinished(int errno) {
        synchronized(this.entry) {
            this.entry.inProgress = false;
        }
    }

    @Override
    public void onPrinterFound(Printer printer) {
        boolean found = false;
        var holder = this.resultHolder;
        // Printers without a MAC address are ignored, and a later match overwrites an earlier one.
        if (printer.getMacAddress() != null) {
            var search = (PrinterFinder) holder.tag;
            String lowerMac = printer.getMacAddress().toLowerCase(Locale.ENGLISH);
            for (var addr : search.searchedAddresses) {
                if (lowerMac.equals(addr)) {
                    found = true;
                    break;
                }
            }
            // if found, put it in the pair holder
            if (found) {
                var outFoundRef = (Printer[]) holder.payload;
                outFoundRef[0] = printer;
            }
        }
    }
}
