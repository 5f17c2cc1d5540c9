/*
 * Reacts to layout changes of the viewer's image surface. Once the surface has a nonzero width and
 * height, it either refits the bitmap that is already shown, restoring the saved crop frame or
 * else resetting to the fit matrix, or it starts loading the image.
 */
package app.printer.select2;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener
{
    public final ViewerFragment2.LayoutTracker tracker;

    public LayoutChangeListener(ViewerFragment2.LayoutTracker layoutTracker)
    {
        tracker = layoutTracker;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Bounds that have not changed are ignored, so repeated layout passes do not refit or
        // reload the image.
        if(left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom)
            return;

        View view2 = tracker.owner.surfaceView;
        // Readiness is recomputed on every real change, so a surface that shrinks to zero size
        // clears it and skips the work below.
        tracker.ready = view2 != null &&
            view2.getWidth() != 0 && view2.getHeight() != 0;

        if(tracker.ready)
        {
            if(tracker.owner.isReady())
            {
                tracker.owner.updateBounds();
                if(tracker.owner.savedFrame != null)
                    tracker.owner.restoreFrame(tracker.owner.savedFrame);
                else
                    tracker.owner.resetMatrix();
            } else {
                tracker.owner.loadImage();
            }
        }
    }
}
