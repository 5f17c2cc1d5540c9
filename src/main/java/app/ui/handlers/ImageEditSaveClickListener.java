/*
 * Click handler that copies the activity's working trim rectangle and rotation into the current
 * image entry, sets the result intent, and finishes.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ImageEditActivity;

public final class ImageEditSaveClickListener implements View.OnClickListener {
    public final ImageEditActivity activity;
    public ImageEditSaveClickListener(ImageEditActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(View view) {
        ImageEditActivity activity = this.activity;
        // Unlike the done handler, this path skips saveCurrentImageData and does not set the
        // edited flag.
        activity.imageDataList.get(activity.currentPosition).trimRect = activity.trimRect;
        activity.imageDataList.get(activity.currentPosition).rotation = activity.rotation;
        activity.setResultIntent();
        activity.finish();
    }
}
