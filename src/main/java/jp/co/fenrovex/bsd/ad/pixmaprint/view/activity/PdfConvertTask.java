/*
 * Worker that renders the whole opened document into a timestamped temp folder, logs a success or
 * failure event for the current printer, and then measures each rendered page image. Each page's
 * pixel size is matched to a printer paper size with 300. If every page matches the same size,
 * that size stays in paperSize for OpenViewerRunnable; a mismatch or an unmatched page clears it.
 * Each path returns to the UI thread through OpenViewerRunnable or, on cancel, ShowErrorRunnable.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.analytics.AnalyticsLogger;
import app.media.AppStorage;
import app.media.PrinterNameUtil;
import printer.Printer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCorrespondPaperSize;

public final class PdfConvertTask implements Runnable {
    public CLSSCorrespondPaperSize paperSize;
    public final LocalFileConverterActivity activity;
    public final Printer printer;
    public int resultCode;

    public PdfConvertTask(LocalFileConverterActivity activity, Printer printer) {
        this.activity = activity;
        this.printer = printer;
        // Starts nonzero, so if renderWhole throws the task still counts as failed; this value
        // lacks bit 0x10000000, so handleResult then shows the error dialog.
        this.resultCode = 134217728;
    }

    /**
     * Deletes the temp folder first, ignoring failures. A zero result finishes quietly. A nonzero
     * result also finishes quietly when bit 0x10000000 is set and interrupted is false; every
     * other nonzero result shows the processing error.
     */
    public static void handleResult(PdfConvertTask pdfConvertTask, int result, String tempPath) {
        try {
            PrinterNameUtil.deleteTempDir(tempPath);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        if (result != 0 && ((result & 0x10000000) == 0 || pdfConvertTask.activity.interrupted)) {
            pdfConvertTask.activity.showErrorAndExit(R.string.lx_md_process_error);
        } else {
            pdfConvertTask.activity.finish();
        }
    }

    @Override
    public final void run() {
        // Lowers this thread's priority before the heavy rendering.
        android.os.Process.setThreadPriority(10);
        // The millisecond timestamp gives each run its own folder; handleResult deletes this same
        // path.
        String tempPath = AppStorage.tempDir + "/" + System.currentTimeMillis();
        PrinterNameUtil.ensureDirectory(tempPath, true);
        Context applicationContext = this.activity.getApplicationContext();
        applicationContext.getExternalFilesDir(null);
        try {
            // resultCode is written on this thread and read later on the UI thread by
            // OpenViewerRunnable.
            this.resultCode = this.activity.renderer.renderWhole(this.activity, tempPath);
        } catch (Exception e) {
            e.toString();
        }
        boolean success = this.resultCode == 0;
        // The analytics event is skipped when there is no current printer.
        if (this.printer != null) {
            Bundle bundle = new Bundle();
            bundle.putString("printer_name", this.printer.getModelName());
            if (success) {
                bundle.putString("result", "success");
            } else {
                bundle.putString("result", "failure");
            }
            AnalyticsLogger.logEvent("pdf_local_convert_2", bundle);
        }
        ArrayList<Uri> outputUris = this.activity.renderer.outputUris;
        // On failure, or when there are no pages, measuring is skipped and OpenViewerRunnable
        // sends the result to handleResult.
        if (this.resultCode != 0 || outputUris == null || outputUris.size() == 0) {
            this.activity.runOnUiThread(new OpenViewerRunnable(this, outputUris, tempPath));
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no page bitmap is kept in memory.
        options.inJustDecodeBounds = true;
        CLSSCorrespondPaperSize firstSize = null;
        int i = 0;
        for (; i < outputUris.size(); i++) {
            // Checked before each page. A pause mid-loop exits through ShowErrorRunnable, and
            // because resultCode is already 0 there, handleResult just finishes.
            if (this.activity.cancelled) {
                this.activity.runOnUiThread(new ShowErrorRunnable(this, tempPath));
                return;
            }
            ContentResolver contentResolver = this.activity.getContentResolver();
            Uri uri = outputUris.get(i);
            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(uri);
                BitmapFactory.decodeStream(inputStream, null, options);
            } catch (Exception e) {
                e.toString();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.toString();
                    }
                }
            }
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            try {
                // A null match stops the loop early; an exception leaves paperSize as it was and
                // moves on to the next page.
                this.paperSize = CLSSUtility.getCorrespondPaperSize(300, outWidth, outHeight);
                if (this.paperSize == null) {
                    break;
                }
                if (firstSize == null) {
                    firstSize = this.paperSize;
                } else if (!firstSize.equals(this.paperSize)) {
                    break;
                }
            } catch (CLSS_Exception e) {
                e.toString();
            }
        }
        // Only pass a paper size on when every page matched the same one
        if (i != outputUris.size()) {
            this.paperSize = null;
        }
        this.activity.runOnUiThread(new OpenViewerRunnable(this, outputUris, tempPath));
    }
}
