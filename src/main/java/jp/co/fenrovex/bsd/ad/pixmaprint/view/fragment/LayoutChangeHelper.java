/*
 * Listens for layout changes on the fragment's image view and acts only when the view's bounds
 * really move or resize. It records whether the view is laid out. If it is, viewRect is reset to
 * the view's new size, and then either the frame is placed again when a bitmap is ready, or a new
 * load starts at the new size.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment;

import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

public final class LayoutChangeHelper implements View.OnLayoutChangeListener {
    @NonNull
    public final ViewerFragment.ImageLayoutTracker tracker;

    public LayoutChangeHelper(@NonNull ViewerFragment.ImageLayoutTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                     int oldRight, int oldBottom) {
        if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
            View copiedView = tracker.callback.fragment.imageView;
            boolean zoomed = false;
            // The view counts as laid out when it is not visible, or when it is visible with
            // nonzero width and height; a visible view still at 0 by 0 is not ready yet.
            if (copiedView != null && (copiedView.getVisibility() != View.VISIBLE || copiedView.getWidth() != 0 && copiedView.getHeight() != 0)) {
                zoomed = true;
            }
            tracker.laidOut = zoomed;

            if (zoomed) {
                ViewerFragment fragment = tracker.callback.fragment;
                float myViewWidth = fragment.imageView.getWidth();
                float myViewHeight = fragment.imageView.getHeight();

                fragment.viewRect = new RectF(0.0f, 0.0f, myViewWidth, myViewHeight);
                // The frame depends on viewRect, so a size change re-places it; with no bitmap
                // yet, or a load pending, startLoad fetches one at the new view size instead.
                if (fragment.isReadyToDraw()) {
                    fragment.updateFrameFromTrimming();
                    if (fragment.pendingFrame != null) {
                        fragment.applySavedFrame(fragment.pendingFrame);
                    } else {
                        fragment.applyDefaultFrame();
                    }

                } else {
                    fragment.startLoad();
                }
            }
        }
    }
}
