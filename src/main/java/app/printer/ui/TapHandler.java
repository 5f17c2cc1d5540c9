/*
 * Tracks taps on a viewer page to record a pan anchor and to detect double taps.
 */
package app.printer.ui;

import android.graphics.Rect;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;

public class TapHandler {
    /**
     * Time of the pending first tap, or 0 when no tap is pending.
     */
    public double lastTapMillis;
    public int pointerX;
    public int pointerY;
    public int pointerId;
    public long lastTapTime;
    public boolean touched;
    public int tapCount;

    // Two taps within 400 ms start the zoom animation of the page.
    public final void handleTap(ViewerActivity.GalleryHolder.PageView page, int touchX, int touchY) {
        this.touched = true;
        // Page fields are changed under the page's lock. The anchor is reset to -1 and set to the
        // touch point only when the bitmap and all three rects exist and the page is not loading.
        // panRect is a new Rect copied from viewRect.
        synchronized (page) {
            try {
                page.panY = -1;
                page.panX = -1;

                if (page.bitmap != null && page.dstRect != null && page.srcRect != null && page.viewRect != null) {
                    if (!page.loading) {
                        page.panX = touchX;
                        page.panY = touchY;
                        page.panRect = new Rect(page.viewRect.left, page.viewRect.top, page.viewRect.right, page.viewRect.bottom);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Example: a tap at 1000 ms is stored. A tap at 1300 ms comes 300 ms later, so the zoom
        // starts and the timer clears. A tap at 1500 ms instead would become the new first tap.
        if (this.lastTapMillis == 0) {
            this.lastTapMillis = System.currentTimeMillis();
        } else if ((double) System.currentTimeMillis() - this.lastTapMillis <= 400) {
            page.startZoomAnimation();
            this.lastTapMillis = 0;
        } else {
            this.lastTapMillis = System.currentTimeMillis();
        }
    }
}
