package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

/**
 * Each emission reports -2 to the presenter; the Void payload is ignored.
 */
public final class SearchPrinterFetchObserver implements Observer<Void> {
    public final SearchPrinterActivity activity;
    public SearchPrinterFetchObserver(SearchPrinterActivity activity) { this.activity = activity; }
    @Override
    public final void onChanged(Void unused) { activity.presenter.onSelectDuplex(-2); }
}
