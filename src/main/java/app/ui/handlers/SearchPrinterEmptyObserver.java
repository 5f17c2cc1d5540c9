/*
 * Void LiveData observer for the search printer screen that keeps no state and holds no reference
 * to an activity.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterEmptyObserver implements Observer<Void> {
    public SearchPrinterEmptyObserver() { }
    @Override
    public final void onChanged(Void unused) {
        int i = SearchPrinterActivity.DEFAULT_RESULT_CODE;
    }
}
