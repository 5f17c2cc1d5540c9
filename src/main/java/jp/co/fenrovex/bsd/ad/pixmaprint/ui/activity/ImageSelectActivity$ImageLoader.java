/*
 * Loads the photo list for ImageSelectActivity off the UI thread, then rebuilds the grid on the UI
 * thread. run() copies the saved filter's date range into the activity's ImageStore, and its
 * folder too when storage is not scoped, then calls load() and keeps the result code in
 * loadResult. The Handler is created when the loader is constructed, so the posted block runs on
 * the looper of the thread that built it; startImageLoad builds it. That block turns the result
 * into an error dialog or the empty-list text and restarts the ThumbnailLoader over every store
 * entry. It then restores the scroll position and pending selection and refreshes the counter and
 * the Next button.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.net.Uri;
import android.os.Handler;
import android.view.View;

import cc.FilterSettings;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import od.DebugLog;

import pd.ImageStore;

import qd.StorageUtil;

import rc.DialogUtil;

import rd.ThumbnailItem;
import rd.ThumbnailLoader;

public class ImageSelectActivity$ImageLoader implements Runnable {
    public final ImageSelectActivity activity;
    /**
     * Stays -1 if anything before or inside load() throws; the posted block treats -1 like any
     * unlisted code and shows dialog 5.
     */
    public int loadResult = -1;
    public Handler handler = new Handler();

    public ImageSelectActivity$ImageLoader(final ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 10 is Process.THREAD_PRIORITY_BACKGROUND, so the media scan yields to the UI thread.
        android.os.Process.setThreadPriority(10);
        FilterSettings filterSettings = new FilterSettings(0);

        try {
            ImageStore store = this.activity.imageStore;
            Calendar calendar = filterSettings.getStartDate();
            long time;
            // With no start date the range opens at epoch 0, so older photos are not cut off.
            if (calendar == null) {
                time = 0L;
            } else {
                time = calendar.getTimeInMillis();
            }

            store.startTime = time;
            calendar = filterSettings.getEndDate();
            // With no end date the range has no upper bound; otherwise the end day's midnight T
            // becomes T + 86,399,999 ms, so photos taken at any time that day still match.
            if (calendar == null) {
                time = Long.MAX_VALUE;
            } else {
                // Last millisecond of the end day
                time = calendar.getTimeInMillis() + 86400000L - 1L;
            }

            store.endTime = time;
            store.offset = 0;
            store.contentResolver = this.activity.getContentResolver();
            // The folder filter is set only when storage is not scoped; otherwise folderName and
            // folderPath keep whatever the store already held.
            if (!StorageUtil.isScopedStorage()) {
                String folderName = filterSettings.getFolderName();
                if (StorageUtil.isScopedStorage()) {
                    throw new IllegalArgumentException("");
                }

                store.folderName = folderName;
                // folderPath becomes null when the saved folder id no longer matches a known
                // folder.
                FilterSettings.Folder folder = filterSettings.findFolder(filterSettings.getFolderId());
                String folderPath;
                if (folder != null) {
                    folderPath = folder.path;
                } else {
                    folderPath = null;
                }

                if (StorageUtil.isScopedStorage()) {
                    throw new IllegalArgumentException("");
                }

                store.folderPath = folderPath;
            }

            // Every exception from the setup or the load is swallowed, so the UI step below always
            // runs.
            this.loadResult = this.activity.imageStore.load();
        } catch (Exception e) {
            e.toString();
            int level = DebugLog.level;
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Results are handled only while the progress dialog is still set; onPause
                    // clears it, so a load that ends after a pause skips the dialogs and text but
                    // still rebuilds the grid.
                    if (activity.progressDialog != null) {
                        DialogUtil.dismissDialog(activity.progressDialog);
                        activity.progressDialog = null;
                        // -2 opens dialog 4, whose dismissal finishes the activity; the return
                        // skips the grid rebuild.
                        if (loadResult == -2) {
                            activity.showDialog(4);
                            return;
                        }

                        // Only 0 and -3 continue. The no-image text appears only for 0 with an
                        // empty store, -3 leaves it blank, and every other code opens dialog 5 and
                        // returns.
                        if (loadResult == -3 || loadResult == 0) {
                            activity.noImageText.setText("");
                            if (activity.imageStore.getCount() == 0 && loadResult != -3) {
                                activity.noImageText.setText(activity.getString(R.string.n7_17_no_image));
                            }
                        } else {
                            activity.showDialog(5);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                    int level = DebugLog.level;
                }

                // The previous ThumbnailLoader is stopped before a new adapter and loader replace
                // it.
                if (activity.thumbnailTask != null) {
                    activity.thumbnailTask.stop();
                }

                activity.adapter = null;
                // A fresh adapter is attached on each load; this also reattaches the grid that
                // startImageLoad detached.
                activity.adapter = activity.new ThumbnailAdapter(activity);
                activity.thumbnailGrid.setAdapter(activity.adapter);
                ArrayList<ThumbnailItem> items = new ArrayList<>();

                int index;
                for (index = 0; index < activity.imageStore.getCount(); ++index) {
                    Uri uri = activity.imageStore.getUri(index);
                    ImageStore store = activity.imageStore;
                    long dateTaken;
                    // The entry is read under the store's lock; a failing lookup gives a date of 0
                    // instead of ending the loop.
                    synchronized (store) {
                        try {
                            dateTaken = store.entries.get(index).dateTaken;
                        } catch (Exception e) {
                            dateTaken = 0L;
                        }
                    }

                    items.add(new ThumbnailItem(uri, dateTaken, false));
                }

                activity.thumbnailTask = new ThumbnailLoader();
                activity.thumbnailTask.start(activity.getContentResolver(), activity.adapter, items);
                if (activity.imageStore.getCount() > 0) {
                    int lastIndex = activity.imageStore.getCount() - 1;
                    // Example: with 10 images, currentSelectedId 4 scrolls to row 4 and is reset
                    // to -1, while 10 or -1 falls back to row 9, the last one.
                    if (activity.currentSelectedId >= 0 && activity.currentSelectedId <= activity.imageStore.getCount() - 1) {
                        index = activity.currentSelectedId;
                        activity.currentSelectedId = -1;
                    } else {
                        index = lastIndex;
                    }

                    activity.thumbnailGrid.setSelection(index);
                }

                // The count is rebuilt from scratch: only pending URIs still present in the store
                // get selected, so it can come out smaller than the saved list.
                activity.selectedCount = 0;
                // Skipped right after a completed print; the flag is cleared below in either case.
                if (activity.selectedUriList != null && !activity.returnedFromPrint) {
                    for (index = 0; index < activity.imageStore.getCount(); ++index) {
                        if (activity.selectedUriList.contains(activity.imageStore.getUri(index))) {
                            activity.imageStore.setSelected(index, true);
                            ++activity.selectedCount;
                        }
                    }

                    activity.selectedUriList = null;
                }

                activity.returnedFromPrint = false;
                // 4 is View.INVISIBLE; the counter text is still set so it reads 0 when shown
                // again.
                if (activity.selectedCount == 0) {
                    activity.selectCountText.setVisibility(4);
                    if (activity.previewImage != null) {
                        activity.previewImage.setVisibility(4);
                    }

                    activity.selectCountText.setText(String.format(activity.getString(R.string.n3_3_images), activity.selectedCount));
                    activity.nextButton.setEnabled(false);
                    activity.selectState = 0;
                } else {
                    activity.selectCountText.setVisibility(View.VISIBLE);
                    if (activity.previewImage != null) {
                        activity.previewImage.setVisibility(0);
                    }

                    activity.selectCountText.setText(String.format(activity.getString(R.string.n3_3_images), activity.selectedCount));
                    activity.nextButton.setEnabled(true);
                    activity.selectState = 1;
                }

                // loadedOnce makes the next onScroll push the visible range unconditionally, and
                // clearing scrolling lets adapter refreshes through.
                activity.loadedOnce = true;
                activity.scrolling = false;
            }
        });
    }
}
