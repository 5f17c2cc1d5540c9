/*
 * Finishes an image query on the main thread. It reads the result that the ImageQueryRunnable
 * which posted it left behind, then shows an error dialog or empty-list text, and rebuilds the
 * activity's grid from the scanner's entries. It works directly on the ImageSelectActivity fields
 * the runnable holds, so it must run on the UI thread after scan() has filled imageScanner. On a
 * good result it starts a new ThumbnailLoadTask over every entry and scrolls to a saved or last
 * position. It also reapplies any pending selection and brings the counter, next button and
 * selectionFlag in line with selectedCount.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.exif.PhotoItem;
import app.exif.ThumbnailLoadTask;
import app.media.ImageFileScanner;
import app.widget.AlertDialogHelper;
import app.dialog3.DialogUtils;

import java.util.ArrayList;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ImageQueryCallback implements Runnable {
    public final ImageQueryRunnable runnable;

    public ImageQueryCallback(ImageQueryRunnable imageQueryRunnable) {
        this.runnable = imageQueryRunnable;
    }

    @Override
    public final void run() {
        try {
            // Result handling runs only while the loading dialog is still up. If onPause already
            // dismissed and cleared it, the dialogs and empty text are skipped but the grid below
            // is still rebuilt.
            AlertDialogHelper loadingDialog = this.runnable.activity.loadingDialog;
            if (loadingDialog != null) {
                DialogUtils.dismissSafely(loadingDialog);
                ImageQueryRunnable imageQueryRunnable = this.runnable;
                ImageSelectActivity imageSelectActivity = imageQueryRunnable.activity;
                // Clearing the field lets startLoading begin a new query later.
                imageSelectActivity.loadingDialog = null;
                int loadResult = imageQueryRunnable.loadResult;
                // Error results end here and the grid is not rebuilt. A result of -2 shows dialog
                // 4, and any value other than -3 or 0 shows dialog 5; both dialogs finish the
                // activity when dismissed. For example, loadResult still at -1 because scan()
                // threw falls into dialog 5.
                if (loadResult == -2) {
                    imageSelectActivity.showDialog(4);
                    return;
                }
                if (loadResult != -3 && loadResult != 0) {
                    imageSelectActivity.showDialog(5);
                    return;
                }
                imageSelectActivity.emptyText.setText("");
                // The empty message appears only when the scan found nothing and the result was 0.
                // With -3 the text stays blank.
                if (this.runnable.activity.imageScanner.size() == 0) {
                    ImageQueryRunnable queryRunnable = this.runnable;
                    if (queryRunnable.loadResult != -3) {
                        ImageSelectActivity activity = queryRunnable.activity;
                        activity.emptyText.setText(activity.getString(R.string.image_query_callback_empty));
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception in the block above is swallowed so the grid rebuild below still runs.
            exception.toString();
        }
        ImageSelectActivity activity = this.runnable.activity;
        ThumbnailLoadTask loader = activity.thumbnailLoader;
        // The previous loader is cancelled before a fresh adapter replaces the one it was started
        // with.
        if (loader != null) {
            loader.cancelLoading();
        }
        activity.adapter = null;
        ImageSelectActivity.ImageGridAdapter gridAdapter = activity.adapter = activity.new ImageGridAdapter(activity);
        activity.gridView.setAdapter(gridAdapter);
        // Each entry becomes a PhotoItem with its URI and modification time, in scanner order, so
        // loader indexes match grid positions.
        ArrayList<PhotoItem> arrayList2 = new ArrayList<>();
        for (int i = 0; i < activity.imageScanner.size(); i++) {
            Uri uri = activity.imageScanner.getUri(i);
            ImageFileScanner imageFileScanner = activity.imageScanner;
            long j;
            // Modification times are read under the scanner's lock. An entry that cannot be read gets 0.
            synchronized (imageFileScanner) {
                try {
                    j = imageFileScanner.entries.get(i).dateModified;
                } catch (Exception e) {
                    j = 0L;
                }
            }
            arrayList2.add(new PhotoItem(uri, j, false));
        }
        (activity.thumbnailLoader = new ThumbnailLoadTask()).start(activity.getContentResolver(), activity.adapter, arrayList2);
        if (activity.imageScanner.size() > 0) {
            int restorePosition = activity.restorePosition;
            int position;
            // A saved position is used once if it lies within 0..size-1, and it is then reset to
            // -1; otherwise the grid jumps to the last entry. With 10 entries, a saved 4 selects 4
            // and a saved 12 selects 9.
            if (restorePosition >= 0 && restorePosition <= activity.imageScanner.size() - 1) {
                position = activity.restorePosition;
                activity.restorePosition = -1;
            } else {
                position = activity.imageScanner.size() - 1;
            }
            activity.gridView.setSelection(position);
        }
        activity.selectedCount = 0;
        // URIs pending in selectedUris are reselected by matching them against the fresh entries,
        // unless a print just completed. URIs no longer present are simply not matched, and
        // selectedUris is nulled so the list is applied only once.
        if (activity.selectedUris != null && !activity.printCompleted) {
            for (int i = 0; i < activity.imageScanner.size(); i++) {
                if (activity.selectedUris.contains(activity.imageScanner.getUri(i))) {
                    activity.imageScanner.setSelected(i, true);
                    activity.selectedCount++;
                }
            }
            activity.selectedUris = null;
        }
        // printCompleted suppresses only one reapply and is cleared here.
        activity.printCompleted = false;
        // The counter text, icon, next button and selectionFlag (0 for none, 1 for some) follow
        // selectedCount, the same way onItemClick updates them.
        if (activity.selectedCount == 0) {
            activity.selectedCountText.setVisibility(View.INVISIBLE);
            ImageView icon = activity.selectionIcon;
            if (icon != null) {
                icon.setVisibility(View.INVISIBLE);
            }
            activity.selectedCountText.setText(String.format(activity.getString(R.string.image_query_callback_selected_count), Integer.valueOf(activity.selectedCount)));
            activity.nextButton.setEnabled(false);
            activity.selectionFlag = 0;
        } else {
            activity.selectedCountText.setVisibility(View.VISIBLE);
            ImageView icon = activity.selectionIcon;
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
            }
            activity.selectedCountText.setText(String.format(activity.getString(R.string.image_query_callback_selected_count), Integer.valueOf(activity.selectedCount)));
            activity.nextButton.setEnabled(true);
            activity.selectionFlag = 1;
        }
        // rangeUpdatePending makes the next onScroll push the visible range to the new loader even
        // if the range is unchanged. isFlinging is cleared so adapter refreshes are not dropped.
        activity.rangeUpdatePending = true;
        activity.isFlinging = false;
    }
}
