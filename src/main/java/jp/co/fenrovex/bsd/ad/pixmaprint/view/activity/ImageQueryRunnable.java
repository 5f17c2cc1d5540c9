/*
 * Runs the image query off the main thread. It lowers its own priority and configures the
 * activity's imageScanner from the stored date range and, before Android Q, from the chosen folder
 * paths. It then runs scan() and records its return value in loadResult. Finally it posts an
 * ImageQueryCallback to handler even when the scan throws, so the UI side still closes the loading
 * dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import arc.network.ArcSystemUtils;

import android.os.Handler;
import android.os.Process;

import java.util.Calendar;

import app.media.ImageFileScanner;
import app.webarchive.MenuCategoryStore;
import app.settings.SettingsIntents;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class ImageQueryRunnable implements Runnable {
    public final ImageSelectActivity activity;
    /**
     * Stays -1 until scan() returns; if anything before that throws, it remains -1 and the
     * callback treats that as an error.
     */
    public int loadResult;
    /**
     * Created on the thread that builds this runnable, which is the main thread in startLoading,
     * so posted callbacks run there.
     */
    public final Handler handler;

    public ImageQueryRunnable(ImageSelectActivity imageSelectActivity) {
        this.activity = imageSelectActivity;
        this.loadResult = -1;
        this.handler = new Handler();
    }

    @Override
    public final void run() {
        ImageSelectActivity imageSelectActivity = this.activity;
        // 10 is Android's background thread priority.
        Process.setThreadPriority(10);
        MenuCategoryStore menuCategoryStore = new MenuCategoryStore(0);
        try {
            ImageFileScanner imageFileScanner = imageSelectActivity.imageScanner;
            Calendar date = menuCategoryStore.getDate(0);
            // A missing start date means no lower bound (0), and a missing end date means no upper
            // bound (Long.MAX_VALUE).
            imageFileScanner.minTime = date == null ? 0L : date.getTimeInMillis();
            Calendar date2 = menuCategoryStore.getDate(1);
            // Extend the end date to the last millisecond of that day
            imageFileScanner.maxTime = date2 == null ? Long.MAX_VALUE : date2.getTimeInMillis() + 86399999L;
            imageFileScanner.mode = 0;
            imageFileScanner.resolver = imageSelectActivity.getContentResolver();
            // Folder paths are set only before Android Q; from Q on, path and secondaryPath keep
            // whatever they already held.
            if (!SettingsIntents.isAndroidQOrLater()) {
                ImageFileScanner imageFileScanner2 = imageSelectActivity.imageScanner;
                String selectedPath = menuCategoryStore.getSelectedPath();
                if (SettingsIntents.isAndroidQOrLater()) {
                    throw new IllegalArgumentException("");
                }
                imageFileScanner2.path = selectedPath;
                MenuCategoryStore.Category createCategory = menuCategoryStore.createCategory(menuCategoryStore.getSelectedCategory());
                // secondaryPath is the selected category's extra, or null when createCategory
                // returns none.
                String secondaryPath = createCategory != null ? createCategory.extra : null;
                if (SettingsIntents.isAndroidQOrLater()) {
                    throw new IllegalArgumentException("");
                }
                imageFileScanner2.secondaryPath = secondaryPath;
            }
            boolean hasArcFeature = ArcSystemUtils.hasArcFeature(MyApplication.getInstance());
            this.loadResult = imageSelectActivity.imageScanner.scan(hasArcFeature);
        } catch (Exception exception) {
            // Exceptions are swallowed, leaving loadResult at -1 unless scan() already returned.
            exception.toString();
        }
        this.handler.post(new ImageQueryCallback(this));
    }
}
