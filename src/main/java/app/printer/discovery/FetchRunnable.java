/*
 * Runnable that is posted to the main looper once a fetch connects. It passes the fetch's
 * connection type to the task's callback as onStatus, and does nothing when the task has no
 * callback.
 */
package app.printer.discovery;

public final class FetchRunnable implements java.lang.Runnable {
    public final PrinterFetcher.FetchCallable task;
    public final int connectionType;

    public FetchRunnable(PrinterFetcher.FetchCallable task, int connectionType) {
        this.task = task;
        this.connectionType = connectionType;
    }

    @Override
    public void run() {
        PrinterFetcher.FetchCallback callback = task.callback;
        if (callback != null) {
            callback.onStatus(this.connectionType);
        }

    }
}
