/*
 * Void LiveData observer that calls hideDevices on the held search printer activity each time it
 * fires; SearchPrinterSearchObserver does the same.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterRetryObserver implements Observer<Void> {
    public final SearchPrinterActivity activity;
    public SearchPrinterRetryObserver(SearchPrinterActivity activity) { this.activity = activity; }
    @Override
    public final void onChanged(Void unused) {
        int i = SearchPrinterActivity.DEFAULT_RESULT_CODE;
        activity.hideDevices();
    }
}
