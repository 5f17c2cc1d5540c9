package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * This is a class which performs necessary processing after acquiring thumbnail images.
 */
public final class ThumbnailImageCallback implements UrlImageView.ImageLoadTask.ImageLoadCallback {

	/**
	 * Parent view in which the image and progress views are looked up.
	 */
	public final ViewGroup parent;

	/**
	 * Constructor.
	 *
	 * @param view Parent view group
	 */
	public ThumbnailImageCallback(final ViewGroup view) {
		parent = view;
	}

	@Override
	public final void onImageLoaded(final Bitmap bitmap, final String tag) {
		// The lookup is by tag within parent. A view that has been rebound to a different tag or
		// removed is skipped. A null bitmap shows the default picture.
		View imageView = parent.findViewWithTag(tag);
		if (imageView != null && imageView instanceof UrlImageView) {
			if (bitmap == null) {
				((UrlImageView) imageView).setImageResource(R.drawable.ic_picture);
			} else {
				((UrlImageView) imageView).setImageBitmap(bitmap);
			}
			imageView.setVisibility(View.VISIBLE);
		}

		// The progress bar is found by the "Progress_" prefix plus the same tag.
		View progress = parent.findViewWithTag("Progress_" + tag);
		if (progress != null && progress instanceof ProgressBar) {
			progress.setVisibility(View.INVISIBLE);
		}
	}
}
