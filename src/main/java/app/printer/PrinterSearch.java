package app.printer;

import androidx.annotation.NonNull;
import printer.Printer;

/**
 * One way of finding printers on the network. A search reports each printer it finds, then ends
 * with one onSearchFinished call.
 */
public interface PrinterSearch {
    int startSearch(@NonNull DeviceFinderCallback listener);

    int stopSearch();

    interface DeviceFinderCallback {
        void onSearchFinished(int result);

        void onPrinterFound(Printer device);
    }
}
