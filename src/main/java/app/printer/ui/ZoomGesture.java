/*
 * Extends TapHandler with pinch-zoom state and the distance between two touch points.
 */
package app.printer.ui;

import android.view.MotionEvent;

public final class ZoomGesture extends TapHandler {
    /**
     * Straight-line distance between pointers 0 and 1, so the event must hold at least two
     * pointers. Example: offsets of 3 and 4 give 5.
     */
    public static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public float scaleStart;
    public boolean zooming;
}
