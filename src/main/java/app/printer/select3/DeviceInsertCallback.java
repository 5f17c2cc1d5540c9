/*
 * Search callback that turns a found printer into a selection. It cancels the search and inserts
 * the printer into the presenter's shared printers list at this callback's index. It then resets
 * the static error state in PrinterErrorReporter and clears searchCompleted. Finally it selects at
 * that index from the presenter's cachedList or, when none is cached, from a list loaded through
 * deviceLoader with a PrinterListCallback. onSearchFinished throws if called.
 */
package app.printer.select3;

import androidx.annotation.WorkerThread;

import printer.Printer;
import app.printer.discovery.PrinterErrorReporter;
import app.printer.discovery.Search;

import java.util.ArrayList;

public final class DeviceInsertCallback implements Search.Callback {

    public final PrinterSelectPresenter presenter;
    public final Search searcher;
    public final int index;

    public DeviceInsertCallback(PrinterSelectPresenter presenter, Search searcher, int index) {
        this.presenter = presenter;
        this.searcher = searcher;
        this.index = index;
    }

    @Override
    @WorkerThread
    public void onSearchFinished() {
        throw new UnsupportedOperationException("Should not call this callback.");
    }

    @Override
    @WorkerThread
    public void onPrinterFound(final Printer printer) {
        searcher.cancel();
        PrinterSelectPresenter.updateConnectionState(printer);
        ArrayList printers = presenter.printers;
        // The list is locked because PrinterAddCallback and WifiFinderReceiver also add to
        // presenter.printers under this same monitor.
        synchronized (printers) {
            // add(index, …) throws IndexOutOfBoundsException when index is greater than the
            // current list size.
            printers.add(index, printer);
        }

        // Clear the reported printer state.
        PrinterErrorReporter.ipError = false;
        PrinterErrorReporter.busyError = false;
        PrinterErrorReporter.capError = false;
        PrinterErrorReporter.bjnpErrors.clear();
        PrinterErrorReporter.chmpErrors.clear();
        presenter.searchCompleted = false;

        ArrayList cachedList = presenter.cachedList;
        // The cached list is used when present; otherwise the same index reaches selectPrinter
        // later through PrinterListCallback.
        if (cachedList != null) {
            presenter.selectPrinter(cachedList, index);
        } else {
            PrinterListCallback listener = new PrinterListCallback(presenter, index);
            presenter.deviceLoader.load(listener, presenter.settingsStore);
        }
    }
}
