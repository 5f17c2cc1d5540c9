/*
 * List item click handler that passes the tapped row's position to the search printer presenter's
 * onSelectTray; the view and id are ignored, so rows are matched by index.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class SearchPrinterItemClickListener implements AdapterView.OnItemClickListener {
    public final SearchPrinterActivity activity;
    public SearchPrinterItemClickListener(SearchPrinterActivity activity) { this.activity = activity; }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.presenter.onSelectTray(position);
    }
}
