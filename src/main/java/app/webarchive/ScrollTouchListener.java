/*
 * Stops the parent from intercepting touches and pins each up, move and cancel event to the Y of
 * the last down event, which removes vertical movement; it returns false so the view still handles
 * the event.
 */
package app.webarchive;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class ScrollTouchListener implements View.OnTouchListener {
    public float lastY;

    public final boolean onTouch(View webView, MotionEvent event) {
        ViewParent parent = webView.getParent();
        parent.requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case 0: {
                lastY = event.getY();
                break;
            }

            case 1:
            case 2:
            case 3: {
                event.setLocation(event.getX(), this.lastY);
                break;
            }
        }
        return false;
    }
}
