/*
 * Puts the latest corrected bitmap into the corrected view once that view is about to draw, so
 * scaling uses the laid-out size. ShowCorrectedRunnable registers it. On the first pass where
 * scaleBitmapToView returns a bitmap, it recycles the bitmap the view was showing, sets the scaled
 * one and unregisters itself. Every pass with a view and a bitmap reapplies the fragment's
 * rotation.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewTreeObserver;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Sets the scaled corrected bitmap on its view before it is drawn.
 */
public final class CorrectedPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final ShowCorrectedRunnable runnable;

    public CorrectedPreDrawListener(ShowCorrectedRunnable wrapper) {
        runnable = wrapper;
    }

    @Override
    public final boolean onPreDraw() {
        // Nothing happens once onDestroyView has nulled the view or the bitmap. Returning true
        // lets the draw proceed in every case.
        if ((runnable.fragment.correctedImage != null)
                && (runnable.fragment.correctedBitmap != null)) {
            Bitmap img = CaptureFragment2.scaleBitmapToView(runnable.fragment.correctedImage,
                    runnable.fragment.correctedBitmap);
            if (img != null) {
                BitmapDrawable drawable = (BitmapDrawable) runnable.fragment.correctedImage.getDrawable();
                if (drawable != null) {
                    Bitmap oldImg = drawable.getBitmap();
                    if ((oldImg != null)
                            && (!oldImg.isRecycled())) {
                        try {
                            oldImg.recycle();
                        } catch (Throwable err) {
                            CNMLACmnLog.out(err);
                        }
                    } else {
                        // Do nothing.
                    }
                } else {
                    // Do nothing.
                }

                runnable.fragment.correctedImage.setImageBitmap(img);
                runnable.fragment.correctedImage.getViewTreeObserver()
                        .removeOnPreDrawListener(this);
            } else {
                // Do nothing.
            }

            CaptureFragment2.applyRotation(runnable.fragment.correctedImage, runnable.fragment.rotation);
        } else {
            // Do nothing.
        }
        return true;
    }
}
