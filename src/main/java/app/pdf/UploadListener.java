/*
 * Converter callbacks for the upload phase. uploadProgress maps the upload onto 8 to 35 percent
 * and, once all bytes are sent, starts ProgressTimerTask so progress keeps creeping while the
 * server converts. uploadEnd reports the end of upload, switches the watchdog to the conversion
 * timeout and requests each converted file by one-based index. cancelTimers stops both the ticker
 * and the watchdog on failure.
 */
package app.pdf;

import java.util.Timer;

import jp.co.fenrovex.oip.android.cnps.dc.listener.UploadInterface;

public final class UploadListener implements UploadInterface {
    public final ConversionSession session;

    public UploadListener(ConversionSession session) {
        this.session = session;
    }

    public final void cancelTimers() {
        ConversionSession s = session;
        if (s.progressTimer != null) {
            s.progressTimer.cancel();
            s.progressTimer = null;
        }
        if (s.progressTracker != null) {
            s.progressTracker.cancelTimer();
            s.progressTracker = null;
        }
    }

    @Override
    public final void uploadEnd(int fileCount, int resultCode) {
        ConversionSession s = session;
        if (s.progressTracker != null) {
            s.progressTracker.attachListener(s.uploadStatusListener);
        }
        if (s.cancelled) {
            return;
        }
        // Starts the ticker here if uploadProgress never saw processed equal total.
        if (s.progressTimer == null) {
            s.progressTimer = new Timer(true);
            s.progressTimer.scheduleAtFixedRate(new ProgressTimerTask(s), 0L, 2500L);
        }
        if (s.uploadStatusListener != null) {
            String msg = "";
            if (resultCode != 0) {
                msg = s.getErrorString(resultCode);
            }
            // Status 1 marks the end of upload even on error, in which case the error text is
            // attached.
            s.uploadStatusListener.onStatus(1, msg, false);
        }
        if (resultCode != 0) {
            cancelTimers();
        } else {
            if (s.progressTracker != null) {
                StatusListener l = s.uploadStatusListener;
                // attachListener resets timeoutMillis to the session value, so
                // conversionTimeoutMillis has to be written after it.
                long timeout = s.conversionTimeoutMillis;
                s.progressTracker.attachListener(l);
                s.progressTracker.timeoutMillis = timeout;
            }
            s.fileCount = fileCount;
            // A zero count means there is nothing to download, so the timers stop.
            if (fileCount > 0) {
                s.fileProgress = new double[s.fileCount];
                for (int i = 0; i < s.fileProgress.length; i++) {
                    s.fileProgress[i] = 0;
                }
                int ret;
                // Files are requested in order from 1 to fileCount; a non-zero return stops the
                // timers, but the loop still requests the remaining indexes.
                for (s.currentFileIndex = 1; s.currentFileIndex <= fileCount;
                     s.currentFileIndex++) {
                    ret = s.converter.download(s.currentFileIndex);
                    if (ret != 0) {
                        cancelTimers();
                    }
                }
            } else {
                cancelTimers();
            }
        }
        System.gc();
    }

    @Override
    public final void uploadProgress(long processed, long total) {
        ConversionSession s = session;
        if (s.progressTracker != null) {
            s.progressTracker.attachListener(s.uploadStatusListener);
        }
        if (s.cancelled) {
            return;
        }
        // For example, 600 of 1000 bytes gives 8 + 27 × 0.6 = 24.2. The full upload gives 35,
        // which is not stored, so progress stays at its last value below 35.
        double progress = 8 + (double) 27 * processed / (double) total;
        if (progress < 35) {
            s.progress = progress;
        }
        if (s.uploadStatusListener != null) {
            s.uploadStatusListener.onStatus(0, "", false);
        }
        // Once every byte is sent, the ticker takes over progress until downloads begin.
        if (processed == total && s.progressTimer == null) {
            s.progressTimer = new Timer(true);
            s.progressTimer.scheduleAtFixedRate(new ProgressTimerTask(s), 0L, 2500L);
        }
    }
}
