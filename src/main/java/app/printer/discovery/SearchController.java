/*
 * Contract for a search that is started, queried for activity, given a discovery callback and
 * stopped.
 */
package app.printer.discovery;

import androidx.annotation.NonNull;

import app.discovery.PrinterDiscovery;

public interface SearchController {
    void start();
    boolean isSearching();
    void setCallback(@NonNull PrinterDiscovery.DiscoveryCallback listener);
    void stopSearch();
}
