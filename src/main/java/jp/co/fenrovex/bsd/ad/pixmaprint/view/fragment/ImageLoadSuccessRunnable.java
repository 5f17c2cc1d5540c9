/*
 * Runs on the main thread, posted by ImageLoadTask after a bitmap loads. It hands the bitmap to
 * the fragment and its view and records the bitmap's size as bitmapBounds. It then swaps the
 * progress bar for the image and places the frame: the saved frame if one is pending, otherwise
 * the default.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment;

import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

public final class ImageLoadSuccessRunnable implements Runnable {
    @NonNull
    public final ViewerFragment.ImageLoadTask task;

    public ImageLoadSuccessRunnable(@NonNull ViewerFragment.ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.fragment.bitmap = task.loadedBitmap;
        task.fragment.imageView.bitmap = task.loadedBitmap;
        task.fragment.bitmapBounds =
                new RectF(0.0f, 0.0f, task.loadedBitmap.getWidth(), task.loadedBitmap.getHeight());

        task.fragment.imageView.setVisibility(View.VISIBLE);
        task.fragment.progressBar.setVisibility(View.GONE);
        task.fragment.updateFrameFromTrimming();
        if (task.fragment.pendingFrame != null) {
            task.fragment.applySavedFrame(task.fragment.pendingFrame);
        } else {
            task.fragment.applyDefaultFrame();
        }

        task.fragment.imageView.redraw();
    }
}
