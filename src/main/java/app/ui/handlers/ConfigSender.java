package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the dialog WebView: MOVE, UP and CANCEL events keep the x of the last DOWN, so
 * a drag scrolls the page only vertically.
 */
public final class ConfigSender implements View.OnTouchListener {
    public float lastX;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                event.setLocation(lastX, event.getY());
                break;
            default:
                break;
        }
        return false;
    }
}
