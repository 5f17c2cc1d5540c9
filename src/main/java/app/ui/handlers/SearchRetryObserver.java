package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchRetryObserver implements Observer {
    public final SearchPrinterActivity activity;

    public SearchRetryObserver(SearchPrinterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        Void index = (Void) object;
        // The event carries no data. Each emission answers -1 to the different-network question.
        this.activity.presenter.onSelectDuplex(-1);
    }
}
