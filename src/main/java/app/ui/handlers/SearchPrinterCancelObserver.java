/*
 * Void LiveData observer that reports -2 to the search printer presenter's onSelectSize on each
 * emission; the payload carries no data.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterCancelObserver implements Observer<Void> {
    public final SearchPrinterActivity activity;
    public SearchPrinterCancelObserver(SearchPrinterActivity activity) { this.activity = activity; }
    @Override
    public final void onChanged(Void unused) { this.activity.presenter.onSelectSize(-2); }
}
