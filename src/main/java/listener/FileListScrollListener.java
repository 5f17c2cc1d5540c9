package listener;

import android.widget.AbsListView;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FileSelectActivity;

/** Keeps the document list's first visible row as its current row (saved on pause). */
public final class FileListScrollListener implements AbsListView.OnScrollListener {
    public final FileSelectActivity activity;

    public FileListScrollListener(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.currentIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
