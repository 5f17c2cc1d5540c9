/*
 * Void LiveData observer that, on each emission, calls the presenter's onResetup and then the
 * activity's startAutoSetup, in that order, on the held search printer activity.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterResetObserver implements Observer<Void> {
    public final SearchPrinterActivity activity;
    public SearchPrinterResetObserver(SearchPrinterActivity activity) { this.activity = activity; }
    @Override
    public final void onChanged(Void unused) {
        SearchPrinterActivity activity = this.activity;
        activity.presenter.onResetup();
        activity.startAutoSetup();
    }
}
