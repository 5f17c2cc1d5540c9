/*
 * Turns pinch gestures into scaling of the viewer's matrix about the focus point and keeps zoom
 * between 1 and 5. At each step it rescales visibleRect from baseRect, and when the pinch ends it
 * animates the image back so that it covers visibleRect.
 */
package app.printer.select2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

public final class ViewerScaleListener implements ScaleGestureDetector.OnScaleGestureListener
{
    public final ViewerFragment2 viewer;

    public ViewerScaleListener(ViewerFragment2 viewer)
    {
        this.viewer = viewer;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector)
    {
        // The detector's change is amplified by SCALE_FACTOR, so 1.1 becomes 1.15 and 0.9 becomes
        // 0.85.
        float scaleFactor = 1 + ((detector.getScaleFactor() - 1) * ViewerFragment2.SCALE_FACTOR);

        float centerX = detector.getFocusX();
        float centerY = detector.getFocusY();

        {
            float nextZoom = viewer.zoom * scaleFactor;
            // The factor is clamped so zoom stays in 1 to 5. With zoom 4 and a factor of 1.5, the
            // result 6 is too large, so the factor becomes 5 / 4 = 1.25.
            if(nextZoom < 1.0f)
                scaleFactor = 1.0f / viewer.zoom;
            else if(nextZoom > 5.0f)
                scaleFactor = 5.0f / viewer.zoom;

            viewer.zoom *= scaleFactor;
        }

        Matrix scaled = new Matrix(viewer.currentMatrix);
        scaled.postScale(scaleFactor, scaleFactor, centerX, centerY);

        // visibleRect becomes baseRect scaled by zoom about its center, then cut to clipRect so it
        // never extends past the frame.
        Matrix scaledOrigin = new Matrix();
        scaledOrigin.postScale(viewer.zoom, viewer.zoom, viewer.baseRect.centerX(), viewer.baseRect.centerY());
        scaledOrigin.mapRect(viewer.visibleRect, viewer.baseRect);
        viewer.visibleRect.intersect(viewer.clipRect);

        viewer.applyMatrix(scaled);

        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector)
    {
        viewer.scaling = true;
        return true;
    }

    /**
     * Any gap between the image edges and visibleRect is measured and closed by an animated
     * translation. Clearing scaling afterwards lets the gesture detector receive touches again.
     */
    @Override
    public final void onScaleEnd(ScaleGestureDetector detector)
    {
        float x = 0.0f;
        float y = 0.0f;

        RectF rectMat = new RectF();
        viewer.currentMatrix.mapRect(rectMat, viewer.bitmapBounds);

        if(viewer.visibleRect.left < rectMat.left)
            x += viewer.visibleRect.left - rectMat.left;
        if(viewer.visibleRect.top < rectMat.top)
            y += viewer.visibleRect.top - rectMat.top;

        if(rectMat.right < viewer.visibleRect.right)
            x += viewer.visibleRect.right - rectMat.right;
        if(rectMat.bottom < viewer.visibleRect.bottom)
            y += viewer.visibleRect.bottom - rectMat.bottom;

        if(x != 0.0f || y != 0.0f)
        {
            Matrix translated = new Matrix(viewer.currentMatrix);
            translated.postTranslate(x, y);

            viewer.animateTo(translated);
        }

        viewer.scaling = false;
    }
}
