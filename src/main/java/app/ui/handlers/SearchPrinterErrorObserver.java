package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

/**
 * Reports -3 to the presenter each time the event fires. The event value is ignored.
 */
public final class SearchPrinterErrorObserver implements Observer {
    public final SearchPrinterActivity activity;

    public SearchPrinterErrorObserver(SearchPrinterActivity searchPrinterActivity) {
        this.activity = searchPrinterActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Void r1 = (Void) obj;
        this.activity.presenter.onSelectOrientation(-3);
    }
}
