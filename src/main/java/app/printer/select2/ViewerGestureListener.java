/*
 * Turns a double tap into an animated fit and turns scrolling into a translation of the viewer's
 * matrix. Each pan step is corrected so the image edges stay within rules that depend on fitMode
 * and on how the image size compares with visibleRect.
 */
package app.printer.select2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class ViewerGestureListener extends GestureDetector.SimpleOnGestureListener
{
    public final ViewerFragment2 viewer;

    public ViewerGestureListener(ViewerFragment2 viewer)
    {
        this.viewer = viewer;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e)
    {
        viewer.fitToScreen();

        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        float dx = 0.0f;
        float dy = 0.0f;

        Matrix translated = new Matrix(viewer.currentMatrix);
        translated.postTranslate(-distanceX, -distanceY);

        RectF translatedRect = new RectF();
        translated.mapRect(translatedRect, viewer.bitmapBounds);

        // maxDx and maxDy are the slack when visibleRect is wider or taller than the image; a
        // 400-wide area with a 300-wide image gives maxDx 100, and otherwise 0.
        float maxDx = (viewer.visibleRect.right - viewer.visibleRect.left) > (translatedRect.right - translatedRect.left)
            ? (viewer.visibleRect.right - viewer.visibleRect.left) - (translatedRect.right - translatedRect.left)
            : 0.0f;
        float maxDy = (viewer.visibleRect.bottom - viewer.visibleRect.top) > (translatedRect.bottom - translatedRect.top)
            ? (viewer.visibleRect.bottom - viewer.visibleRect.top) - (translatedRect.bottom - translatedRect.top)
            : 0.0f;

        // In mode 2 the image must cover visibleRect. If its left edge moves to 30 while the area
        // starts at 0, dx becomes −30.
        if (viewer.fitMode == 2) {
            if(viewer.visibleRect.left < translatedRect.left)
                dx += viewer.visibleRect.left - translatedRect.left;
            if(viewer.visibleRect.top < translatedRect.top)
                dy += viewer.visibleRect.top - translatedRect.top;

            if(translatedRect.right < viewer.visibleRect.right)
                dx += viewer.visibleRect.right - translatedRect.right;
            if(translatedRect.bottom < viewer.visibleRect.bottom)
                dy += viewer.visibleRect.bottom - translatedRect.bottom;
        } else {
            // An image larger than visibleRect in both directions gets the same covering rule.
            if((viewer.visibleRect.right - viewer.visibleRect.left) < (translatedRect.right - translatedRect.left)
                && (viewer.visibleRect.bottom - viewer.visibleRect.top) < (translatedRect.bottom - translatedRect.top))
            {
                if(viewer.visibleRect.left < translatedRect.left)
                    dx += viewer.visibleRect.left - translatedRect.left;
                if(viewer.visibleRect.right > translatedRect.right)
                    dx += viewer.visibleRect.right - translatedRect.right;

                if(viewer.visibleRect.top < translatedRect.top)
                    dy += viewer.visibleRect.top - translatedRect.top;
                if(viewer.visibleRect.bottom > translatedRect.bottom)
                    dy += viewer.visibleRect.bottom - translatedRect.bottom;
            }
            else
            {
                // When the image is narrower by more than a pixel, it stays inside horizontally
                // and covers vertically. The block for a shorter image does the opposite, and when
                // both apply, their corrections add up.
                if(maxDx > 1.0f)
                {
                    if(viewer.visibleRect.top < translatedRect.top)
                        dy += viewer.visibleRect.top - translatedRect.top;
                    if(translatedRect.bottom < viewer.visibleRect.bottom)
                        dy += viewer.visibleRect.bottom - translatedRect.bottom;

                    if(viewer.visibleRect.left > translatedRect.left)
                        dx += viewer.visibleRect.left - translatedRect.left;
                    if(translatedRect.right > viewer.visibleRect.right)
                        dx += viewer.visibleRect.right - translatedRect.right;
                }

                if(maxDy > 1.0f)
                {
                    if(viewer.visibleRect.left < translatedRect.left)
                        dx += viewer.visibleRect.left - translatedRect.left;
                    if(translatedRect.right < viewer.visibleRect.right)
                        dx += viewer.visibleRect.right - translatedRect.right;

                    if(viewer.visibleRect.top > translatedRect.top)
                        dy += viewer.visibleRect.top - translatedRect.top;
                    if(translatedRect.bottom > viewer.visibleRect.bottom)
                        dy += viewer.visibleRect.bottom - translatedRect.bottom;
                }
            }
        }

        translated.postTranslate(dx, dy);
        viewer.applyMatrix(translated);

        return true;
    }
}
