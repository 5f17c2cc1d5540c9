/*
 * Fits the panel's image on the first layout pass that finds a drawable: fitToScreen fills a new
 * matrix, which is applied as the image matrix. Setting suppressed then keeps later layout passes
 * from resetting that matrix.
 */
package app.vnc;

import android.graphics.Matrix;
import android.view.ViewTreeObserver;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.vnc.view.CNDEVncPanelView;

public final class FitImageOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CNDEVncPanelView view;
    public FitImageOnLayoutListener(CNDEVncPanelView view) {
        this.view = view;
    }
    @Override
    public final void onGlobalLayout() {
        CNDEVncPanelView panel = this.view;
        if (panel.getDrawable() != null && !panel.suppressed) {
            Matrix matrix = new Matrix();
            panel.fitToScreen(matrix);
            panel.setImageMatrix(matrix);
            panel.suppressed = true;
        }
    }
}
