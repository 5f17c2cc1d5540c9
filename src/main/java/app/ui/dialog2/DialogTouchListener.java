package app.ui.dialog2;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Forwards touches outside the dialog content to the dialog as outside events.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DialogTouchListener implements View.OnTouchListener {
    @NonNull
    public final Dialog dialog;

    // offset from the top left of the window to the top left of the dialog box
    public final int left;
    public final int top;


    /**
     * Constructor.
     * @param dialog A dialog.
     * @param diffLeftAndTop Offset from top left of window to top left of dialog.
     */
    public DialogTouchListener(@NonNull Dialog dialog, @NonNull Rect diffLeftAndTop) {
        this.dialog = dialog;
        this.left = diffLeftAndTop.left;
        this.top = diffLeftAndTop.top;

        ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    /**
     * @see View.OnTouchListener#onTouch(View, MotionEvent)
     */
    @Override
    public final boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
        // 指定したRectを生成.
        final View contentModal = v.findViewById(android.R.id.content);
        // The content bounds are shifted by the stored offset before the hit test. For example,
        // content left 0 and width 300 with offset left 40 tests x from 40 to 340.
        int measuredLeft	= contentModal.getLeft() + left;
        int measuredRight	= measuredLeft + contentModal.getWidth();
        int measuredTop	= contentModal.getTop() + top;
        int measuredBottom	= measuredTop + contentModal.getHeight();
        final RectF rect = new RectF(measuredLeft, measuredTop, measuredRight, measuredBottom);

        // タッチイベントのXY座標を取得.
        float eventX = event.getX();
        float eventY = event.getY();

        // 座標が指定した範囲外
        if (!rect.contains(eventX, eventY)) {

            // A copy is changed and sent, so the original event is left as it was. Only ACTION_UP
            // becomes ACTION_OUTSIDE; other actions keep their own action.
            MotionEvent outsideEvent = MotionEvent.obtain(event);
            boolean isFinish = false;

            // 領域外をタッチ
            if (event.getAction() == MotionEvent.ACTION_UP)
                outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);

            // Runs on every outside touch, not only on release.
            v.performClick();

            // The dialog's own result decides whether the outside touch counts as consumed.
            if (dialog.onTouchEvent(outsideEvent)) {
                isFinish = true;
            }

            return isFinish;
        }
        // touching inside the content: not handled here
        return false;
    }
}
