/*
 * Receives a loaded printer list and passes it with the stored index to presenter.selectPrinter;
 * it is the fallback used when the presenter has no cachedList.
 */
package app.printer.select3;

import androidx.annotation.NonNull;

import app.printer2.ListLoader;

import java.util.ArrayList;

public final class PrinterListCallback implements ListLoader.LoadCallback {

    public final PrinterSelectPresenter presenter;
    public final int index;

    public PrinterListCallback(PrinterSelectPresenter presenter, int index) {
        this.presenter = presenter;
        this.index = index;
    }

    @Override
    public void onLoaded(@NonNull ArrayList printers) {
        presenter.selectPrinter(printers, index);
    }
}
