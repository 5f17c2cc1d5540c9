/*
 * Void LiveData observer that calls hideDevices on the held search printer activity each time it
 * fires, matching SearchPrinterRetryObserver.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterSearchObserver implements Observer<Void> {
    public final SearchPrinterActivity activity;
    public SearchPrinterSearchObserver(SearchPrinterActivity activity) { this.activity = activity; }
    @Override
    public final void onChanged(Void unused) {
        int i = SearchPrinterActivity.DEFAULT_RESULT_CODE;
        this.activity.hideDevices();
    }
}
