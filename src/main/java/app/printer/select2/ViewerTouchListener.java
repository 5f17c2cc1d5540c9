/*
 * Routes touches on the viewer to the pinch detector, and to the tap and scroll detector when no
 * pinch or animation is in progress. While an animation runs, or before the image is ready,
 * touches are ignored.
 */
package app.printer.select2;

import android.view.MotionEvent;
import android.view.View;

public final class ViewerTouchListener implements View.OnTouchListener
{
    public final ViewerFragment2 viewer;

    public ViewerTouchListener(ViewerFragment2 viewer)
    {
        this.viewer = viewer;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        if(!viewer.animator.isRunning() && viewer.isReady())
        {
            viewer.scaleDetector.onTouchEvent(event);
            if(!viewer.scaling && !viewer.animator.isRunning())
                viewer.gestureDetector.onTouchEvent(event);
        }

        // Every touch is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
