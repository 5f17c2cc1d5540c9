/*
 * Holds the state shared by PrinterFinder and SearchLoop: the queued searchers, guarded by lock,
 * and the running and complete flags that start and stop the background loop.
 */
package app.search;

import androidx.annotation.NonNull;

import app.printer.PrinterSearch;

import java.util.ArrayList;

public final class SearchState {
    public final Object lock = new Object();
    @NonNull
    public final ArrayList entries = new ArrayList();
    public boolean running;
    public boolean complete;

    public static final class SearchEntry {
        public final PrinterSearch searcher;

        public SearchEntry(int id, PrinterSearch searcher) {
            this.searcher = searcher;
        }

        public boolean inProgress;
    }
}
