/*
 * Global layout listener that retries refreshing the preview thumbnail from the fragment's current
 * bitmap on each layout pass while needsRefresh is set. Once a refresh reports success, it
 * unregisters itself.
 */
package app.printpreview;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PrintPreviewFragment owner;
    public final ImageView imageView;

    public LayoutListener(PrintPreviewFragment owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public final void onGlobalLayout() {
        if(!owner.needsRefresh) {
            return;
        }

        // On a false result the listener stays registered, so the refresh is tried again on the
        // next layout pass.
        if(owner.refreshPreviewThumbnail(owner.mPreviewBitmap)) {
            View imageView = this.imageView;
            if(imageView.getViewTreeObserver() != null) {
                LayoutListener pl = owner.mLayoutListener;
                if(pl != null) {
                    // The listener removed is the one stored in mLayoutListener. Clearing it
                    // together with needsRefresh stops any further refresh attempts.
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(pl);
                    owner.needsRefresh = false;
                    owner.mLayoutListener = null;
                }
            }
        }

    }

}
