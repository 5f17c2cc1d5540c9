package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchErrorObserver implements Observer {
    public final SearchPrinterActivity activity;

    public SearchErrorObserver(SearchPrinterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        Void index = (Void) object;
        // The event carries no data. Every emission answers -3 to the network configuration question.
        this.activity.presenter.onSelectQuality(-3);
    }
}
