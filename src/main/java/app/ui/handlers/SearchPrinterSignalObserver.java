/*
 * On every change, ignoring the emitted value, asks the search screen's presenter to check the
 * printer again through onRecheckPrinter.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterSignalObserver implements Observer {
    public final SearchPrinterActivity searchActivity;

    public SearchPrinterSignalObserver(SearchPrinterActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onChanged(Object o) {
        searchActivity.presenter.onRecheckPrinter();
    }
}
