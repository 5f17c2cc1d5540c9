/*
 * Runs one of two background jobs, chosen by the constructor's mode. For a printing activity, it
 * measures the page images and records a maximum resolution value. Otherwise it treats target as a
 * MeasurementService and sends that service's consent request through its remote client. The
 * no-argument form sets no target, so callers must assign target before run.
 */
package app.measurement;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;

import app.exif.BitmapFiles;
import app.exif.ImageData;
import app.printer.notify.PrinterSettings;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;

/**
 * Background Worker
 */
public final class BackgroundWorker implements Runnable {

    public final int mode;
    public Object target;

    public BackgroundWorker() {
        this.mode = 0;
    }

    public BackgroundWorker(IJPrintingActivity activity) {
        this.mode = 1;
        this.target = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                android.os.Process.setThreadPriority(10);
                IJPrintingActivity activity = (IJPrintingActivity) target;
                int calc = 0;
                int size = 0;
                // Finds the dimensions of the image with the largest pixel count
                for (ImageData image : activity.getPages()) {
                    Uri uri = image.uri;
                    BitmapFactory.Options widthOp = BitmapFiles.readBounds(activity.getContentResolver(), uri);
                    int width = widthOp == null ? 0 : widthOp.outWidth;
                    BitmapFactory.Options heightOp = BitmapFiles.readBounds(activity.getContentResolver(), uri);
                    int height = heightOp == null ? 0 : heightOp.outHeight;
                    // Compares pixel counts. After a 4000x3000 page (12,000,000 pixels), a
                    // 3000x3000 page (9,000,000) is skipped. Equal counts keep the earlier page,
                    // and unreadable bounds count as 0.
                    if (calc * size < width * height) {
                        calc = width;
                        size = height;
                    }
                }
                String resolutionLimit = activity.analyticsLogger.getResolutionLimit(calc, size);
                // A limit is stored only when it is non-null, and it passes through sanitizeName
                // under the MaxImgResolution key.
                if (resolutionLimit != null) {
                    activity.analyticsLogger.store.replaceString("MaxImgResolution", PrinterSettings.sanitizeName(resolutionLimit));
                }
                break;
            default:
                MeasurementService samp = (MeasurementService) target;
                ConsentClient consentClient = samp.remoteService;
                // When there is no client, the request is never built and nothing is sent.
                if (consentClient == null) {
                    samp.getLog().error.log("Failed to send Dma consent settings to service");
                } else {
                    try {
                        consentClient.sendConsent(samp.buildRequest(false));
                        // The call is recorded only after sendConsent returns; a RemoteException
                        // skips this step and is logged instead.
                        samp.recordServiceCall();
                    } catch (RemoteException remoteException) {
                        samp.getLog().error.logWith(remoteException, "Failed to send Dma consent settings to the service");
                    }
                }
                break;
        }
    }
}
