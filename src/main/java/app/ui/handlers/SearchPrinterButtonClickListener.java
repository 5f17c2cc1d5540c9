/*
 * Click handler that forwards every button click to the search printer presenter's onOpenSettings,
 * ignoring the clicked view and keeping no state of its own.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterButtonClickListener implements View.OnClickListener {
    public final SearchPrinterActivity activity;
    public SearchPrinterButtonClickListener(SearchPrinterActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(View view) { this.activity.presenter.onOpenSettings(); }
}
