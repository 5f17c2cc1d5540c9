/*
 * Scroll listener that tracks the list's scroll state and writes the first visible row into the
 * activity's scrollPosition while scrolling is in progress.
 */
package app.ui.handlers;

import android.widget.AbsListView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;

public final class PrinterMainScrollListener implements AbsListView.OnScrollListener {
    public final PrinterMainActivity activity;
    public int scrollState;
    public PrinterMainScrollListener(PrinterMainActivity activity) {
        this.activity = activity;
        this.scrollState = 0;
    }
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty visible range, for example before the adapter has rows, leaves scrollPosition
        // unchanged.
        if (visibleItemCount == 0) {
            return;
        }
        // only remember the position while the user is scrolling
        if (this.scrollState != 0) {
            activity.scrollPosition = firstVisibleItem;
        }
    }
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is AbsListView.SCROLL_STATE_IDLE; the stored state decides whether onScroll
        // updates the position.
        this.scrollState = scrollState;
    }
}
