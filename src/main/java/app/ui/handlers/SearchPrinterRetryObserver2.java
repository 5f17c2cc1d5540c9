/*
 * Observer that reports -2 to the search printer presenter's other-connection-guide handler on
 * each event; SearchPrinterCancelObserver2 reports -1 to the same handler.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterRetryObserver2 implements Observer {
    public final SearchPrinterActivity activity;

    public SearchPrinterRetryObserver2(SearchPrinterActivity searchPrinterActivity) {
        this.activity = searchPrinterActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Void r1 = (Void) obj;
        this.activity.presenter.onOtherConnectionGuideResult(-2);
    }
}
