/*
 * Deletes the files listed in "params.ORG_PATH" on the IntentService worker thread and reports
 * progress through broadcasts: START_PROC at the start, FAILED when a deletion fails, and END_PROC
 * at the end. Before deleting anything, it updates the StorageChecker store time from
 * "params.STORE_TIME_DEL". For each path it deletes the file, then its work file, then removes the
 * path from the MediaStore. onHandleIntent fills the fields that deleteFiles reads, so deleteFiles
 * relies on being called after them.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.common;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class DeleteFileService extends IntentService {

    /**
     * Created together with the service object, which Android builds on the main thread, so the
     * handler is bound to the main looper while messages are sent from the worker thread.
     */
    private Handler handler = new Handler();
    private String[] orgPaths;
    private boolean showInfo;
    private Long storeTimeDel;

    public DeleteFileService() {
        super("");
    }

    public DeleteFileService(String name) {
        super(name);

    }

    /**
     * Shows nothing when showInfo is false; showInfo defaults to true when the intent lacks the
     * extra.
     */
    private void sendProgress(int resid) {

        if (null != handler && showInfo) {
            AppUtils.showMessage(getApplicationContext(), resid, handler);
        }

    }

    private void sendBroadcastAndStop(String action) {
        sendBroadcast(new Intent(action));
        stopSelf();
    }

    public void deleteFiles() {

        // A null path list broadcasts FAILED and stops the service.
        if (orgPaths == null) {
            sendBroadcastAndStop("jp.co.fenrovex.bsd.android.pps.intent.FAILED");
            return;
        }
        int id_on_storage = -1;
        ContentResolver cr = this.getContentResolver();
        for (int i = 0; i < orgPaths.length; i++) {
            try {
                // A negative result and a thrown exception both count as failure. The batch stops
                // at the first failed path, and files deleted before it stay deleted.
                id_on_storage = FileUtil.deleteFile(orgPaths[i]);
            } catch (Exception e) {
                id_on_storage = -1;
                AppLog.log(e.toString());
            } finally {
                if (id_on_storage < 0) {
                    AppLog.log("");
                    sendBroadcastAndStop("jp.co.fenrovex.bsd.android.pps.intent.FAILED");
                    return;
                }
            }
            try {
                String before = FileUtil.getFileName(orgPaths[i]);
                try {
                    // Failures when deleting the work file are only logged and do not stop the
                    // batch.
                    String pathName = FileUtil.getWorkPath(before, true);
                    FileUtil.deleteFile(pathName);
                } catch (Exception e) {
                    AppLog.log(e.toString());
                }
            } catch (Exception e) {
                AppLog.log("");
            }

            FileUtil.removeFromMediaStore(cr, orgPaths[i]);
        }
        // The success message is shown once, after every path has been processed.
        sendProgress(R.string.n21_7_msg_delete_done);
        return;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        orgPaths = intent.getStringArrayExtra("params.ORG_PATH");
        showInfo = intent.getBooleanExtra("params.INFO_SHOW_INFO", true);
        // 0 is the default and means no store time was given.
        storeTimeDel = intent.getLongExtra("params.STORE_TIME_DEL", 0L);

        sendBroadcast(new Intent("jp.co.fenrovex.bsd.android.pps.intent.START_PROC"));

        boolean externalStorageAvailable = false;
        try {
            externalStorageAvailable = StorageChecker.isStorageAvailable();
        } catch (Exception e) {
            AppLog.log("");
        }
        // The store time is applied only when it is non-zero and storage is available; otherwise
        // it is cleared to null.
        if (storeTimeDel != 0 && externalStorageAvailable) {
            StorageChecker.setStoreTime(storeTimeDel);

        } else {
            StorageChecker.setStoreTime(null);
        }
        StorageChecker.update();

        if (orgPaths != null) {
            deleteFiles();
        }
        // Sent after both success and failure, so a failed batch broadcasts FAILED and then
        // END_PROC.
        sendBroadcastAndStop("jp.co.fenrovex.bsd.android.pps.intent.END_PROC");

    }
}
