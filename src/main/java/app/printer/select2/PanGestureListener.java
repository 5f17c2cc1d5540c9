/*
 * Handles one-finger gestures on the viewer. A double tap calls the fragment's applyFrame. A
 * scroll moves the image matrix with the finger and then shifts it back so the mapped bitmap still
 * covers fragment.targetRect, which ScaleGestureListener keeps up to date.
 */
package app.printer.select2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.ViewerFragment;

public final class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ViewerFragment fragment;

    public PanGestureListener(ViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
        this.fragment.applyFrame();
        return true;
    }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        ViewerFragment fragment = this.fragment;
        float dx_correct = 0.0f;
        float dy_correct = 0.0f;

        Matrix mat = new Matrix(fragment.imageMatrix);
        // Scroll distances are the previous position minus the current one, so negating them moves
        // the image with the finger.
        mat.postTranslate(-dx, -dy);

        RectF dst = new RectF();
        // dst holds the bitmap's bounds in view coordinates after the move.
        mat.mapRect(dst, fragment.bitmapBounds);

        // Keep the moved image covering the limit rectangle.
        if (fragment.targetRect.left < dst.left) {
            // For example, with targetRect.left 0 and dst.left 12, the correction is −12, which
            // pulls the image's left edge back to 0.
            dx_correct += fragment.targetRect.left - dst.left;
        }
        if (fragment.targetRect.top < dst.top) {
            dy_correct += fragment.targetRect.top - dst.top;
        }
        if (dst.right < fragment.targetRect.right) {
            // Corrections from opposite sides add together. With a left gap of 5 (−5) and a right
            // gap of 10 (+10), the net shift is +5.
            dx_correct += (fragment.targetRect.right - dst.right);
        }
        if (dst.bottom < fragment.targetRect.bottom) {
            dy_correct += (fragment.targetRect.bottom - dst.bottom);
        }
        // The correction is applied after the move, so the image set on the fragment never leaves
        // an uncovered edge.
        mat.postTranslate(dx_correct, dy_correct);

        fragment.setImageMatrix(mat);
        return true;
    }
}
