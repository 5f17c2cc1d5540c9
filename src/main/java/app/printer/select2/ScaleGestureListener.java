/*
 * Handles pinch zoom on the viewer. Each scale step amplifies the detector's factor, clamps the
 * accumulated fragment.zoom, scales the image matrix about the pinch focus and recomputes
 * targetRect. onScaleBegin sets isScaling so that GestureTouchListener holds back pan detection.
 * onScaleEnd animates the image back to cover targetRect and then clears the flag.
 */
package app.printer.select2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.ViewerFragment;

public final class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final ViewerFragment fragment;

    public ScaleGestureListener(ViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override public boolean onScale(ScaleGestureDetector detector) {
        // The detector's step is amplified by 1.5. For example, a factor of 1.1 becomes 1.15, and
        // 0.9 becomes 0.85.
        float scale_inc = (1.5f * (detector.getScaleFactor() - 1.0f)) + 1.0f;
        float scale_x = detector.getFocusX();
        float scale_y = detector.getFocusY();

        // Clamp the total scale to the range 1..5.
        float fitAfterInc;
        float prev_q = this.fragment.zoom;
        // For example, with zoom 4.5 and an increment of 1.2 the product is 5.4, so the increment
        // becomes 5/4.5 ≈ 1.111 and zoom lands exactly on 5.
        if (prev_q * scale_inc < 1.0f) {
            fitAfterInc = 1.0f / prev_q;
        } else if (prev_q * scale_inc > 5.0f) {
            fitAfterInc = 5.0f / prev_q;
        } else {
            fitAfterInc = scale_inc;
        }
        this.fragment.zoom = fitAfterInc * prev_q;

        ViewerFragment fragment = this.fragment;
        Matrix mat = new Matrix(fragment.imageMatrix);
        // Scaling about the pinch focus keeps the point under the fingers in place.
        mat.postScale(fitAfterInc, fitAfterInc, scale_x, scale_y);

        // The limit (targetRect) is startFrame scaled by the total scale about its own centre, then cut to
        // endFrame. Panning and scale end keep the image covering it. If the two rectangles do not
        // overlap, intersect leaves targetRect unchanged.
        Matrix matrix = new Matrix();
        // This uses the zoom already updated above, so targetRect follows the clamped total.
        float s = fragment.zoom;
        matrix.postScale(s, s, fragment.startFrame.centerX(), fragment.startFrame.centerY());
        matrix.mapRect(fragment.targetRect, fragment.startFrame);
        fragment.targetRect.intersect(fragment.endFrame);
        // The image is set without a coverage check; any gap is closed only in onScaleEnd.
        fragment.setImageMatrix(mat);

        return true;
    }

    @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
        this.fragment.isScaling = true;
        return true;
    }

    @Override public void onScaleEnd(ScaleGestureDetector detector) {
        ViewerFragment fragment = this.fragment;
        float dx = 0.0f;
        float dy = 0.0f;

        RectF dst = new RectF();
        // The gaps are measured on the matrix as the pinch left it, using the same side-by-side
        // rules as panning.
        fragment.imageMatrix.mapRect(dst, fragment.bitmapBounds);

        if (fragment.targetRect.left < dst.left) {
            dx += fragment.targetRect.left - dst.left;
        }
        if (fragment.targetRect.top < dst.top) {
            dy += fragment.targetRect.top - dst.top;
        }
        if (dst.right < fragment.targetRect.right) {
            dx += fragment.targetRect.right - dst.right;
        }
        if (dst.bottom < fragment.targetRect.bottom) {
            dy += fragment.targetRect.bottom - dst.bottom;
        }

        // The animation runs only when some edge leaves targetRect uncovered.
        if (dx != 0.0f || dy != 0.0f) {
            Matrix rect = new Matrix(fragment.imageMatrix);
            rect.postTranslate(dx, dy);
            fragment.animateMatrixTo(rect);
        }

        // The flag is cleared after the animation starts. GestureTouchListener also ignores input
        // while the animator runs, so panning stays blocked until the animation finishes.
        this.fragment.isScaling = false;
    }
}
