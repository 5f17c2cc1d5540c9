/*
 * An IntentService that, for each request, prunes cached files in two app folders and then deletes
 * the media items whose URIs arrive in the intent, together with their thumbnails and path
 * entries. Progress is reported as broadcasts addressed only to the caller's package: START_PROC
 * first, then FAILED or END_PROC. The packageName and uriList fields are set at the start of
 * onHandleIntent and read later by sendResultBroadcast, so they must be assigned before any result
 * is sent.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.service;

import app.media.AppStorage;
import app.media.MediaFiles;
import app.media.PrinterNameUtil;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

public class DeleteFileService extends IntentService {
    public String packageName;
    public ArrayList<Uri> uriList;

    public DeleteFileService() {
        super("");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        boolean result = true;
        this.packageName = intent.getStringExtra("params.PACKAGE_NAME");
        String str = this.packageName;
        // An empty package name is treated the same as a missing one.
        if (str != null && "".equals(str)) {
            this.packageName = null;
        }
        if (this.packageName == null) {
            // packageName is null here, so sendResultBroadcast sends nothing and only stops the
            // service.
            sendResultBroadcast("jp.co.fenrovex.bsd.android.pps.intent.FAILED");
            return;
        }
        this.uriList = intent.getParcelableArrayListExtra("params.PARAMS_URI_LIST");
        // A missing extra yields 0, which the branch below treats as "no store time" and passes
        // null instead.
        long sTime = intent.getLongExtra("params.STORE_TIME_DEL", 0);
        Intent intent2 = new Intent("jp.co.fenrovex.bsd.android.pps.intent.START_PROC");
        intent2.setPackage(this.packageName);
        sendBroadcast(intent2);
        // The store time is only applied with enough free space and a store folder below its size limit
        boolean delete = false;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Free bytes are computed as block size × available blocks in double; for example,
            // 4096 × 51200 = 209,715,200 just meets the 200 × 1024 × 1024 threshold.
            if (((((double) ((long) stat.getBlockSize())) * ((double) stat.getAvailableBlocks())) >= 2.097152E8d)) {
                // The folder total must be at most 314,572,800 bytes (300 × 1024 × 1024).
                if (PrinterNameUtil.getDirectorySize(new File(AppStorage.thumbDir)) <= 3.145728E8d) {
                    delete = true;
                }
            }
        } catch (Exception e) {
            // Any failure while measuring storage leaves delete false, so the thumbnail folder is
            // pruned with null.
            try {
                throw new Exception(e.toString());
            } catch (Exception e2) {
                delete = false;
            }
        }
        if (sTime == 0 || !delete) {
            PrinterNameUtil.deleteExpiredFiles(AppStorage.thumbDir, null);
        } else {
            PrinterNameUtil.deleteExpiredFiles(AppStorage.thumbDir, Long.valueOf(sTime));
        }
        PrinterNameUtil.deleteExpiredFiles(AppStorage.workDir, 86400000L);
        if (this.uriList != null) {
            ContentResolver resolver = getContentResolver();
            int ret = -1;
            // Each pass hands the whole list to deleteUris, and ret keeps the last return value.
            // result is never reset to true, so the first failure ends the loop through the FAILED
            // branch.
            for (int i = 0; i < this.uriList.size(); i++) {
                try {
                    ret = MediaFiles.deleteUris(this.uriList, resolver);
                } catch (Exception e3) {
                    try {
                        e3.toString();
                    } catch (Throwable th) {
                    }
                    result = false;
                } catch (Throwable th) {
                    // An error is only passed on after an earlier successful deletion
                    if (ret >= 0) {
                        throw th;
                    }
                    result = false;
                }
                if (ret < 0) {
                    result = false;
                }
                if (result) {
                    try {
                        // Thumbnail lookup combines the item's last-modified time and display
                        // name. Errors in the lookup or in the thumbnail delete are swallowed, and
                        // deleteByPath still runs.
                        long lastModified = MediaFiles.getLastModified(getContentResolver(), this.uriList.get(i));
                        try {
                            MediaFiles.deleteUri(resolver, MediaFiles.getValidThumbnailUri(lastModified, MediaFiles.getDisplayName(getContentResolver(), this.uriList.get(i))));
                        } catch (Exception ex2) {
                            ex2.toString();
                        }
                    } catch (Exception e4) {
                    }
                    MediaFiles.deleteByPath(resolver, this.uriList.get(i).getPath());
                } else {
                    sendResultBroadcast("jp.co.fenrovex.bsd.android.pps.intent.FAILED");
                    break;
                }
            }
        }
        sendResultBroadcast("jp.co.fenrovex.bsd.android.pps.intent.END_PROC");
    }

    /**
     * stopSelf runs even when no broadcast is sent, so every result call ends the service.
     */
    public final void sendResultBroadcast(@Nullable String intentAction) {
        if (this.packageName != null) {
            Intent intent = new Intent(intentAction);
            intent.setPackage(this.packageName);
            sendBroadcast(intent);
        }
        stopSelf();
    }
}
