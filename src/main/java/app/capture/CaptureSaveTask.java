/*
 * When the save dialog is shown, picks the bitmap to save from the CapturePreview, turns its
 * compression mode into a quality value, and queues a BitmapSaver under the CaptureSaveBitmap
 * operation with the preview as its listener.
 */
package app.capture;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

import app.imagecapture.BitmapSaver;

public final class CaptureSaveTask extends CapturePreview.SaveDialogListener {
    private final CapturePreview preview;

    public CaptureSaveTask(CapturePreview preview) {
        // The qualified superclass call is needed because SaveDialogListener is an inner class of
        // CapturePreview.
        preview.super();
        this.preview = preview;
    }

    @Override
    public void onDialogShown(String tag, AlertDialog dialog) {
        CapturePreview owner = this.preview;
        Bitmap bitmap;
        // Filter type 4 saves sourceBitmap, and only when originalImage is set; any other filter
        // saves correctedBitmap, and only when correctedImage is set; otherwise a null bitmap goes
        // to the saver.
        if (owner.filterType == 4) {
            if (owner.originalImage != null) {
                if (owner.sourceBitmap == null) {
                    bitmap = null;
                } else {
                    bitmap = owner.sourceBitmap;
                }
            } else {
                bitmap = null;
            }
        } else if (owner.correctedImage != null) {
            if (owner.correctedBitmap == null) {
                bitmap = null;
            } else {
                bitmap = owner.correctedBitmap;
            }
        } else {
            bitmap = null;
        }

        int rotation = owner.rotation;
        int quality;
        // Modes 1, 2 and 3 give quality 95, 50 and 10; any other mode throws before a saver is
        // built.
        switch (owner.compressionMode) {
            case 1:
                quality = 95;
                break;
            case 2:
                quality = 50;
                break;
            case 3:
                quality = 10;
                break;
            default:
                throw null;
        }

        BitmapSaver saver = new BitmapSaver(bitmap, rotation, quality);
        // The task keeps the saver in pendingRequest, and the listener is attached before
        // addOperation queues it.
        this.pendingRequest = saver;
        saver.listener = owner;
        CNMLOperationManager.addOperation("CaptureSaveBitmap", saver);
    }
}
