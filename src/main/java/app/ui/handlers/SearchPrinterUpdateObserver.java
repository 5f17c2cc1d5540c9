/*
 * Void LiveData observer that calls the search printer presenter's onRecheckNetwork on every
 * emission, ignoring the empty payload.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterUpdateObserver implements Observer<Void> {
    public final SearchPrinterActivity activity;
    public SearchPrinterUpdateObserver(SearchPrinterActivity activity) { this.activity = activity; }
    @Override
    public final void onChanged(Void unused) { activity.presenter.onRecheckNetwork(); }
}
