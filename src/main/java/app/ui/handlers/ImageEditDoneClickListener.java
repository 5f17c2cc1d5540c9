/*
 * Click handler that saves the current image's data, marks that entry in the image list as edited,
 * and closes the image edit activity.
 */
package app.ui.handlers;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ImageEditActivity;

public final class ImageEditDoneClickListener implements View.OnClickListener {
    public final ImageEditActivity activity;
    public ImageEditDoneClickListener(ImageEditActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(View view) {
        int i = ImageEditActivity.DEFAULT_INDEX;
        ImageEditActivity activity = this.activity;
        activity.saveCurrentImageData();
        // currentPosition must be a valid index into imageDataList, or get throws
        // IndexOutOfBoundsException.
        activity.imageDataList.get(activity.currentPosition).edited = true;
        activity.finish();
    }
}
