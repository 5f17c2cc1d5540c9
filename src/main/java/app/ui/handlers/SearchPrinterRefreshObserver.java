/*
 * Void LiveData observer that calls the search printer presenter's onReload on each emission, as
 * FilterOrSearchDispatchObserver does for any kind other than 0.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterRefreshObserver implements Observer<Void> {
    public final SearchPrinterActivity activity;
    public SearchPrinterRefreshObserver(SearchPrinterActivity activity) { this.activity = activity; }
    @Override
    public final void onChanged(Void unused) { activity.presenter.onReload(); }
}
