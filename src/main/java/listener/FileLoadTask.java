package listener;

import android.os.Handler;
import android.os.Process;

import app.webarchive.MenuCategoryStore;
import dialog.DialogHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FileSelectActivity;

/**
 * Background load of the document list from the chosen category's folders. The result goes to the
 * UI thread only while this load's thread is still the activity's current one: it closes the
 * progress dialog, shows dialog 1 on a failure (the app error, which closes the screen) or the
 * empty message, and sets up the list.
 */
public final class FileLoadTask implements Runnable {
    public final FileSelectActivity activity;
    public final Handler handler;
    public int loadResult = -1;

    public FileLoadTask(FileSelectActivity activity) {
        this.activity = activity;
        // Created on the UI thread in startLoading, so posted callbacks run there.
        this.handler = new Handler();
    }

    @Override
    public void run() {
        final Thread thread = Thread.currentThread();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            MenuCategoryStore store = new MenuCategoryStore(1);
            MenuCategoryStore.Category category = store.createCategory(store.getSelectedCategory());
            loadResult = activity.fileList.load(store.getSelectedPath(), category != null ? category.extra : null);
        } catch (Exception e) {
            e.toString();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.loadThread != thread) {
                    return;
                }
                if (activity.progressDialog != null) {
                    DialogHelper.dismiss(activity.progressDialog);
                    activity.progressDialog = null;
                    if (loadResult != 0 && loadResult != -3) {
                        activity.showDialog(1);
                        return;
                    }
                    activity.noFileText.setText("");
                    if (activity.fileList.getCount() == 0 && loadResult != -3) {
                        activity.noFileText.setText(R.string.file_select_no_file);
                    }
                }
                FileSelectActivity.populateList(activity);
            }
        });
    }
}
