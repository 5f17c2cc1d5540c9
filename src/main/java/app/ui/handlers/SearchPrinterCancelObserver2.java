/*
 * Observer that reports -1 to the search printer presenter's other-connection-guide handler each
 * time the event fires; the Void value is ignored.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterCancelObserver2 implements Observer {
    public final SearchPrinterActivity activity;

    public SearchPrinterCancelObserver2(SearchPrinterActivity searchPrinterActivity) {
        this.activity = searchPrinterActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Void r1 = (Void) obj;
        this.activity.presenter.onOtherConnectionGuideResult(-1);
    }
}
