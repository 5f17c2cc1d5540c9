/*
 * Each emission, which carries no data, starts the search activity's pending action.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchRefreshObserver implements Observer {
    public final SearchPrinterActivity activity;

    public SearchRefreshObserver(SearchPrinterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        Void index = (Void) object;
        int index2 = SearchPrinterActivity.DEFAULT_RESULT_CODE;
        // The emitted value is ignored; only the arrival of an event matters.
        this.activity.startPendingAction();
    }
}
