package app.printer.discovery;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.net.NetUtils;
import app.search.UdpSearch;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;
import printer.Printer;

/**
 * Runs one search task at a time on its own thread; starting a task cancels the one before. A task
 * queries its sources in turn and reports each printer found. A task for given sources ends with
 * onSearchFinished; the network-wide task repeats until stopped and holds while its waiting flag
 * is set. Locks are taken on the Search first, then on its task.
 */
public final class Search {

    public interface Callback {
        @WorkerThread
        void onPrinterFound(Printer printer);

        @WorkerThread
        void onSearchFinished();
    }

    public static final class SearchTask implements Runnable {
        public final Callback callback;
        public final boolean repeat;
        public final SearchSourceWrapper[] sources;
        public boolean waiting = false;
        public boolean cancelled = false;
        public volatile boolean done = false;

        public SearchTask(Callback callback, boolean repeat, SearchSourceWrapper... sources) {
            this.callback = callback;
            this.repeat = repeat;
            this.sources = sources;
        }

        @Override
        public void run() {
            try {
                do {
                    for (SearchSourceWrapper source : sources) {
                        synchronized (this) {
                            while (waiting && !cancelled) {
                                wait();
                            }
                            if (cancelled) {
                                return;
                            }
                        }
                        source.search(callback);
                    }
                } while (repeat && !cancelled);
                if (!cancelled && !repeat) {
                    callback.onSearchFinished();
                }
            } catch (InterruptedException e) {
                // Interrupted by cancel; nothing more is reported.
            } finally {
                done = true;
            }
        }

        public synchronized void cancel() {
            cancelled = true;
            for (SearchSourceWrapper source : sources) {
                source.stop();
            }
            notifyAll();
        }
    }

    /** The last task started; kept after it ends so callers can lock on it. */
    public SearchTask task;

    public synchronized boolean isBusy() {
        return task != null && !task.done;
    }

    /** Queries the sources once, then reports onSearchFinished. */
    public synchronized void start(@NonNull Callback callback, SearchSourceWrapper... sources) {
        execute(new SearchTask(callback, false, sources));
    }

    /** Queries the sources again and again until cancelled; onSearchFinished is never reported. */
    public synchronized void searchSources(@NonNull Callback callback, SearchSourceWrapper... sources) {
        execute(new SearchTask(callback, true, sources));
    }

    /**
     * Searches the whole network until stopped; in cableless mode on the fixed broadcast address of
     * the printer's own network.
     */
    public synchronized void start(@NonNull Callback callback, boolean cablelessMode) {
        String host = cablelessMode ? "192.168.115.255" : NetUtils.getBroadcastAddress(MyApplication.getAppContext());
        execute(new SearchTask(callback, true, new SearchSourceWrapper(new SnmpSearch(host)), new SearchSourceWrapper(new UdpSearch(host))));
    }

    public synchronized void execute(@NonNull SearchTask newTask) {
        cancel();
        task = newTask;
        new Thread(newTask).start();
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    /** Wakes the running task if it is held. */
    public synchronized void notifyWaiter() {
        if (task != null) {
            synchronized (task) {
                task.waiting = false;
                task.notifyAll();
            }
        }
    }
}
