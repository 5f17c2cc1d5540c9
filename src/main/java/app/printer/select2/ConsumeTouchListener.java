/*
 * Consumes every touch by returning true, so the view's own onTouchEvent never runs.
 */
package app.printer.select2;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    @Override public boolean onTouch(View v, MotionEvent e) {
        return true;
    }
}
