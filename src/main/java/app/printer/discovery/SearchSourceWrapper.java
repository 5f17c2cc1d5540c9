package app.printer.discovery;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.concurrent.CountDownLatch;

import app.printer.PrinterSearch;
import printer.Printer;

/**
 * Runs one PrinterSearch and blocks until it reports onSearchFinished, forwarding each printer found.
 */
public final class SearchSourceWrapper {

    @NonNull
    public final PrinterSearch source;

    public SearchSourceWrapper(@NonNull PrinterSearch source) {
        this.source = source;
    }

    @WorkerThread
    public void search(@NonNull final Search.Callback callback) throws InterruptedException {
        final CountDownLatch finished = new CountDownLatch(1);
        int result = source.startSearch(new PrinterSearch.DeviceFinderCallback() {
            @Override
            public void onSearchFinished(int result) {
                finished.countDown();
            }

            @Override
            public void onPrinterFound(Printer device) {
                callback.onPrinterFound(device);
            }
        });
        // A source that refuses to start (already running) reports nothing for this call.
        if (result == 0) {
            finished.await();
        }
    }

    public void stop() {
        source.stopSearch();
    }
}
