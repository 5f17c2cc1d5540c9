/*
 * Converter callbacks for the download phase. downloadProgress maps per-file fractions onto the 50
 * to 100 percent band. downloadEnd stores each converted file's URI, reports completion once all
 * fileCount files have ended, and deletes the uploaded source file. Both first stop the
 * upload-phase ticker and return early once the session is cancelled.
 */
package app.pdf;

import android.net.Uri;

import java.io.File;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.oip.android.cnps.dc.listener.DownloadInterface;

import app.analytics.AnalyticsLogger;
import app.media.MediaFiles;

public final class DownloadListener implements DownloadInterface {
    public final ConversionSession session;

    public DownloadListener(ConversionSession session) {
        this.session = session;
    }

    @Override
    public final void downloadEnd(int fileIndex, String path, int resultCode) {
        ConversionSession s = session;
        // Stops the ProgressTimerTask ticker, so it no longer sends upload-stage reports once
        // files are arriving.
        if (s.progressTimer != null) {
            s.progressTimer.cancel();
            s.progressTimer = null;
        }
        if (s.cancelled) {
            return;
        }
        // Counted before the index check, so a file with an out-of-range index still counts toward
        // fileCount.
        s.completedCount++;
        // Allocated on the first finished file, using the fileCount set by uploadEnd.
        if (s.resultUris == null) {
            s.resultUris = new Uri[s.fileCount];
        }
        // fileIndex is one-based, valid from 1 to resultUris.length; for example with 3 files,
        // index 3 writes slot 2.
        if (s.resultUris.length < fileIndex || fileIndex <= 0) {
            if (s.progressTracker != null) {
                s.progressTracker.cancelTimer();
                s.progressTracker = null;
            }
            s.downloadStatusListener.onStatus(0,
                    s.context.getString(R.string.token_fetch_task_message_5cf), false);
            AnalyticsLogger.logScreenView("CorrectingError");
        } else {
            if (resultCode == 0) {
                Uri uri = Uri.fromFile(new File(path));
                s.resultUris[fileIndex - 1] = uri;
            } else {
                // A failed file leaves a null slot, so positions still match file indexes.
                s.resultUris[fileIndex - 1] = null;
            }
            if (s.downloadStatusListener != null) {
                // Status 1 with progress 100 is sent only when this was the last file to end.
                if (s.completedCount == s.fileCount) {
                    if (s.progressTracker != null) {
                        s.progressTracker.cancelTimer();
                        s.progressTracker = null;
                    }
                    s.progress = 100;
                    s.downloadStatusListener.onStatus(1, s.getErrorString(resultCode), false);
                } else {
                    s.downloadStatusListener.onStatus(0, s.getErrorString(resultCode), false);
                }
            }
            // Removes the uploaded source after each file ends; any failure to delete is ignored.
            try {
                Uri uri = Uri.fromFile(new File(s.uploadFilePath));
                MediaFiles.deleteUri(s.context.getContentResolver(), uri);
            } catch (Exception ignored) {
                ignored.toString();
            }
            System.gc();
        }
    }

    @Override
    public final void downloadProgress(int fileIndex, long processed, long total) {
        ConversionSession s = session;
        // Download activity restarts the watchdog and routes its timeout to the download listener.
        if (s.progressTracker != null) {
            s.progressTracker.attachListener(s.downloadStatusListener);
        }
        if (s.progressTimer != null) {
            s.progressTimer.cancel();
            s.progressTimer = null;
        }
        if (s.cancelled) {
            return;
        }
        if (s.progress < 50) {
            s.progress = 50;
        }
        // Fraction of this file done, 0 to 1. For example, two files at 1.0 and 0.5 sum to 1.5,
        // giving (int)(50 × 1.5 / 2) + 50 = 87.
        s.fileProgress[fileIndex - 1] = (double) processed / (double) total;
        double sum = 0;
        for (int i = 0; i < s.fileProgress.length; i++) {
            sum += s.fileProgress[i];
        }
        s.progress = (int) ((double) 50
                * sum / s.fileCount) + 50;
        if (s.downloadStatusListener != null) {
            s.downloadStatusListener.onStatus(0, "", false);
        }
    }
}
