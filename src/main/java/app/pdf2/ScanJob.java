/*
 * Holds the parameters of a scan as public fields. It reports pages done by reading the listener's
 * completed count under the same lock that the listener's synchronized reportProgress takes, or 0
 * when no listener is set.
 */
package app.pdf2;

import android.content.Context;

import app.target.ScanJobBase;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.ScanSettings;

public final class ScanJob extends ScanJobBase {
    public ScanProgressListener progressListener;
    public Context context;
    public ScanSettings scanSettings;
    public int pageWidth;
    public int pageHeight;
    public boolean isDuplex;
    public boolean isColor;
    public int scanMode;
    public int resolution;
    public String host;
    public int protocolType;
    public int maxPages;
    public int hostEnvironment;
    public int port;
    public boolean started;

    @Override
    public final int getCurrentPage() {
        ScanProgressListener progressListener = this.progressListener;
        int completedCount;
        if (progressListener != null) {
            // The lock is the listener object itself, the same monitor its synchronized methods
            // hold.
            synchronized (progressListener) {
                completedCount = progressListener.completedCount;
            }
        } else {
            completedCount = 0;
        }
        return completedCount;
    }
}
