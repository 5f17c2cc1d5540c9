package tasks;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ThumbnailListAdapter;

/**
 * Shows the first page of cloud services the list adapter has been given.
 */
public final class NotifyDataSetRunnable implements Runnable {

    public final ThumbnailListAdapter adapter;

    public final int kind;

    public NotifyDataSetRunnable(ThumbnailListAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
