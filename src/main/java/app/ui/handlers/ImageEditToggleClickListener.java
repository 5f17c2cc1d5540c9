/*
 * Click handler that switches the current image between two rotation values, based on the viewer
 * fragment's orientation, and then redraws it.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ImageEditActivity;

public final class ImageEditToggleClickListener implements View.OnClickListener {
    public final ImageEditActivity activity;
    public ImageEditToggleClickListener(ImageEditActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(View view) {
        ImageEditActivity activity = this.activity;
        activity.saveCurrentImageData();
        // Orientation 0 maps to rotation 1 and any other orientation maps to rotation 0; for
        // example, a viewer at orientation 2 sets rotation 0.
        if (activity.getViewerFragment().orientation == 0) {
            activity.imageDataList.get(activity.currentPosition).rotation = 1;
        } else {
            activity.imageDataList.get(activity.currentPosition).rotation = 0;
        }
        activity.getViewerFragment().setImage(activity.imageDataList.get(activity.currentPosition));
    }
}
