package app.printer.discovery;

/**
 * Tells the fetch callback on the main thread that the fetch stopped (kind 0, after a rejected
 * registration agreement). It does nothing without a callback.
 */
public final class ResultNotifier implements java.lang.Runnable {
    public final PrinterFetcher.FetchCallable task;
    public final int kind;

    public ResultNotifier(PrinterFetcher.FetchCallable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        PrinterFetcher.FetchCallback callback = task.callback;
        if (callback != null) {
            callback.onStop();
        }
    }
}
