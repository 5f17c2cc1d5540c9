/*
 * Runs on the HandlerThread created by PrinterFinder.search and keeps every queued searcher going
 * until state.complete is set. Each 200 ms pass starts any entry not already in progress.
 * Afterwards it stops every searcher, quits its own thread and clears state.running.
 */
package app.search;

import android.os.HandlerThread;

import app.flags.PairHolder;
import app.net.NetUtils;

import java.util.ArrayList;

public final class SearchLoop implements Runnable {
    public final SearchState state;
    public final ArrayList entries;
    public final PairHolder resultHolder;
    public final HandlerThread searchThread;

    public SearchLoop(SearchState state, ArrayList entries, PairHolder resultHolder, HandlerThread searchThread) {
        this.state = state;
        this.entries = entries;
        this.resultHolder = resultHolder;
        this.searchThread = searchThread;
    }

    @Override
    public void run() {
        // run start searches every 200ms until complete
        while (!state.complete) {

            for (var obj : this.entries) {
                var entry = (SearchState.SearchEntry) obj;
                // skip if already in progress
                boolean inProgress;
                synchronized(entry) {
                    inProgress = entry.inProgress;
                }
                if (inProgress)
                    continue;

                PairHolder holder = this.resultHolder;
                var listener = new PrinterResultListener(entry, holder);
                int result = entry.searcher.startSearch(listener);
                synchronized(entry) {
                    // inProgress becomes true only when startSearch returned 0, so a searcher that
                    // refused to start is tried again on the next pass.
                    entry.inProgress = result == 0;
                }
            }

            NetUtils.sleep(200);
        }

        // stop all searches
        for (var obj : this.entries) {
            var entry = (SearchState.SearchEntry) obj;
            entry.searcher.stopSearch();
        }

        // quit the main search thread
        this.searchThread.quit();
        // Cleared last, after the stops and the quit, so a new search waiting on running and
        // complete does not begin while this loop is still shutting down.
        state.running = false;
    }
}
