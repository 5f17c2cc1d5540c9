/*
 * On each animation frame, interpolates all nine matrix values linearly between the start and end
 * arrays by the animator's current value, then applies the result to the viewer fragment. Both
 * arrays need at least nine entries.
 */
package app.printer.select2;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.ViewerFragment;

public final class MatrixAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ViewerFragment fragment;
    public final float[] startValues;
    public final float[] endValues;

    public MatrixAnimatorListener(ViewerFragment fragment, float[] startValues, float[] endValues) {
        this.fragment = fragment;
        this.startValues = startValues;
        this.endValues = endValues;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast throws.
        float animatedVal = ((Float) animation.getAnimatedValue()).floatValue();
        float[] values = new float[9];

        for (int i = 0; i < 9; i++) {
            // For example, with animatedVal 0.25, start value 1 and end value 3, the entry is
            // 0.25×3 + 0.75×1 = 1.5.
            values[i] = (animatedVal * this.endValues[i]) + ((1.0f - animatedVal) * this.startValues[i]);
        }

        // A fresh Matrix is built each frame, and neither input array is written to.
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        this.fragment.setImageMatrix(matrix);
    }
}
