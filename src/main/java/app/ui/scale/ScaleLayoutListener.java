/*
 * Refits the image inside a scale image view when the view tree lays out, with the view's
 * pendingMode deciding whether fitting happens.
 */
package app.ui.scale;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageView;

public final class ScaleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final CNDEWidgetScaleImageView view;

    public ScaleLayoutListener(CNDEWidgetScaleImageView imageView) {
        this.view = imageView;
    }

    @Override
    public final void onGlobalLayout() {
        CNDEWidgetScaleImageView imageView = this.view;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // Mode 0 fits once and then switches to 1, which stops further fitting. Any other mode
            // refits on every layout. Without a drawable nothing changes.
            if (imageView.pendingMode != 1) {
                Matrix matrix = new Matrix();
                imageView.fitImage(matrix);
                imageView.setImageMatrix(matrix);
            }

            if (imageView.pendingMode == 0) {
                imageView.pendingMode = 1;
            }
        }
    }
}
