/*
 * Slides a PageView's viewRect to its settled spot in fixed steps. Message 1 shifts the rect by
 * panOffset.stepX/stepY, redraws it and reposts itself. After 12 frames, message 2 applies the
 * remainder offsets and clears the view's animating flag. Every message is ignored while the view
 * is not animating or lacks a viewRect or panOffset, so clearing animating stops the loop at the
 * next message.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

public final class ZoomAnimationHandler extends Handler {
    /**
     * frameCount is never reset here, and the touch listener creates a new handler for each slide.
     */
    public int frameCount = 0;
    public final ViewerActivity.GalleryHolder.PageView owner;

    public ZoomAnimationHandler(ViewerActivity.GalleryHolder.PageView pageView) {
        this.owner = pageView;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        if (this.owner.animating && this.owner.viewRect != null && this.owner.panOffset != null) {
            switch (msg.what) {
                case 1:
                    if (this.frameCount >= 12) {
                        this.owner.animHandler.sendEmptyMessageDelayed(2, 1);
                        return;
                    }
                    // The total move is 12 steps plus the remainder. For example, stepX 10 and
                    // remainderX 3 shift the rect 123 px.
                    this.owner.viewRect = new Rect(this.owner.viewRect.left + this.owner.panOffset.stepX, this.owner.viewRect.top + this.owner.panOffset.stepY, this.owner.viewRect.right + this.owner.panOffset.stepX, this.owner.viewRect.bottom + this.owner.panOffset.stepY);
                    this.owner.updateSourceRect();
                    this.owner.drawBitmap();
                    this.owner.animHandler.sendEmptyMessageDelayed(1, 1);
                    this.frameCount++;
                    return;
                case 2:
                    this.owner.viewRect = new Rect(this.owner.viewRect.left + this.owner.panOffset.remainderX, this.owner.viewRect.top + this.owner.panOffset.remainderY, this.owner.viewRect.right + this.owner.panOffset.remainderX, this.owner.viewRect.bottom + this.owner.panOffset.remainderY);
                    this.owner.updateSourceRect();
                    this.owner.drawBitmap();
                    // Clearing the flag also turns any later stray message into a no-op.
                    this.owner.animating = false;
                    return;
                default:
                    // Other message codes get Handler's default dispatch.
                    super.dispatchMessage(msg);
                    return;
            }
        }
    }
}
