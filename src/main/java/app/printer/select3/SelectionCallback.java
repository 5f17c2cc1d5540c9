/*
 * Fetch callback for the printer selection screen. onStart, onStop and onStatus(2) change what the
 * presenter's view shows. onResult stores the fetched printer and releases the search task waiting
 * in presenter.searchController when hasArcFeature returns false. It then handles the outcome:
 * result 0 logs success and finishes the selection, and result -1 records the printer as not
 * supported and calls hidePreview. Every view call is skipped when no view is attached.
 */
package app.printer.select3;

import androidx.annotation.UiThread;

import app.analytics.AnalyticsLogger;
import app.analytics.PrinterLabels;
import app.compose.util.ComposeUtil;
import printer.Printer;
import app.printer.discovery.PrinterFetcher;
import app.printer.discovery.Search;
import app.printer.notify.PrinterSettings;
import arc.network.ArcSystemUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class SelectionCallback implements PrinterFetcher.FetchCallback {

    public final PrinterSelectPresenter presenter;

    public SelectionCallback(PrinterSelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
        if (presenter.view != null) {
            presenter.view.showErrorView();
        }
    }

    @Override
    public void onStop() {
        if (presenter.view != null) {
            presenter.view.showAbout();
        }
    }

    @Override
    @UiThread
    public void onStatus(int code) {
        // Only code 2 is handled; every other code is ignored.
        switch (code) {
            case 2: {
                if (presenter.view == null) {
                    break;
                }
                presenter.view.showRating();
                presenter.view.hideErrorView();
                break;
            }
        }
    }

    @Override
    @UiThread
    public void onResult(int result, Printer printer) {
        // A null printer keeps the previous selectedPrinter, which the branches below then use.
        if (printer != null) {
            presenter.selectedPrinter = printer;
        }

        // selectedPrinter is updated before this check, but with no view the search task is not
        // woken and no outcome is handled.
        if (presenter.view == null) {
            return;
        }

        if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            // Wake up the waiting search task.
            Search searcher = presenter.searchController;
            // Locks are taken in the order searcher then task; notifyAll requires the task's
            // monitor, otherwise it throws IllegalMonitorStateException.
            synchronized (searcher) {
                Search.SearchTask task = searcher.task;
                synchronized (task) {
                    // notifyAll is sent only while the task is marked waiting, and the flag is
                    // cleared under the same lock.
                    if (task.waiting) {
                        task.waiting = false;
                        task.notifyAll();
                    }
                }
            }
        }

        // Results other than 0 and -1 only wake the search task.
        if (result == 0) {
            presenter.view.showHelp();

            PrinterSettings settings = PrinterSettings.getInstance();
            settings.recordAction("PSelectGetInfoOK");
            settings.initStorage();

            Printer object = presenter.selectedPrinter;
            if (object instanceof PrinterDevice) {
                PrinterDevice printer2 = (PrinterDevice) object;
                AnalyticsLogger.logSearchViewPrinterRegister("success", PrinterLabels.getProtocolName(printer2));
            }

            presenter.finishWithSelection(false);
        } else if (result == -1) {
            presenter.view.showHelp();

            // A PrinterDevice with no model name goes into history under its nickname; any other
            // printer is recorded through ComposeUtil.submitWithStatus with status 1, and both
            // paths log "not_support" only for a PrinterDevice.
            if (presenter.selectedPrinter.getModelName() == null && presenter.selectedPrinter instanceof PrinterDevice) {
                PrinterSettings settings = PrinterSettings.getInstance();
                settings.addHistory(1, "PSelectGetInfoNotSupport", (((PrinterDevice) presenter.selectedPrinter)).getNickname());
                settings.initStorage();
                Printer object = presenter.selectedPrinter;
                if (object instanceof PrinterDevice) {
                    PrinterDevice printer2 = (PrinterDevice) object;
                    AnalyticsLogger.logSearchViewPrinterRegister("not_support", PrinterLabels.getProtocolName(printer2));
                }
            } else {
                PrinterSettings settings = PrinterSettings.getInstance();
                ComposeUtil.submitWithStatus(presenter.selectedPrinter, settings, "PSelectGetInfoNotSupport", 1);
                Printer object = presenter.selectedPrinter;
                if (object instanceof PrinterDevice) {
                    PrinterDevice printer2 = (PrinterDevice) object;
                    AnalyticsLogger.logSearchViewPrinterRegister("not_support", PrinterLabels.getProtocolName(printer2));
                }
            }

            presenter.view.hidePreview();
        }
    }
}
