/*
 * Runs on the main thread after a sized bitmap load finishes. It installs the bitmap in the
 * fragment and its surface, swaps the progress bar for the image, and positions the image either
 * from the saved frame or from the default fit.
 */
package app.printer.select2;

import android.graphics.RectF;
import android.view.View;

public final class ShowBitmapTask implements Runnable
{
    public final ViewerFragment2.ImageSizedTask loader;

    public ShowBitmapTask(ViewerFragment2.ImageSizedTask sizedTask)
    {
        this.loader = sizedTask;
    }

    @Override
    public final void run()
    {
        loader.owner.bitmap = loader.bitmap;
        loader.owner.surfaceView.bitmap = loader.bitmap;

        // Bitmap bounds are in decoded pixels, while imageBounds holds original pixels. The ratio
        // of the two drives currentRect and restoreFrame.
        loader.owner.bitmapBounds = new RectF(0, 0, loader.bitmap.getWidth(), loader.bitmap.getHeight());
        loader.owner.surfaceView.setVisibility(View.VISIBLE);
        loader.owner.progressBar.setVisibility(View.GONE);

        loader.owner.updateBounds();
        if(loader.owner.savedFrame != null) {
            loader.owner.restoreFrame(loader.owner.savedFrame);
        } else {
            // With no saved frame, the fit is applied and captured as a frame, then restored, so
            // zoom is derived the same way as for a saved frame.
            loader.owner.resetMatrix();
            loader.owner.savedFrame = loader.owner.currentRect();
            loader.owner.restoreFrame(loader.owner.savedFrame);
        }
        loader.owner.surfaceView.redraw();
    }
}
