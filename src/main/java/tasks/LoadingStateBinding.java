package tasks;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ThumbnailListAdapter;

/**
 * Shows the cloud services appended to the list adapter.
 */
public final class LoadingStateBinding implements Runnable {

    public final ThumbnailListAdapter adapter;

    public final int kind;

    public LoadingStateBinding(ThumbnailListAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
