/*
 * Routes touches on the viewer to the fragment's scale detector, and to its gesture detector only
 * while no pinch is in progress. While the fragment's animator runs, or before the fragment is
 * ready to draw, no detector sees the event. The listener always returns true, so the view never
 * handles the touch itself.
 */
package app.printer.select2;

import android.view.MotionEvent;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.ViewerFragment;

public final class GestureTouchListener implements View.OnTouchListener {
    public final ViewerFragment fragment;

    public GestureTouchListener(ViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override public boolean onTouch(View v, MotionEvent e) {
        ViewerFragment fragment = this.fragment;
        if (!fragment.animator.isRunning() && fragment.isReadyToDraw()) {
            fragment.scaleDetector.onTouchEvent(e);
            // Pan and double-tap detection are skipped while isScaling is set, so a pinch is not
            // also read as a scroll.
            if (!fragment.isScaling) {
                // The animator is checked again after the scale detector has handled the event.
                if (!fragment.animator.isRunning()) {
                    fragment.gestureDetector.onTouchEvent(e);
                }
            }
        }
        return true;
    }
}
