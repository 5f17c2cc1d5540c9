/*
 * Loads the source through ScaledBitmapLoader.loadScaled in mode 3 at the stored width and height,
 * and returns its result unchanged.
 */
package app.bitmap;

import android.graphics.Bitmap;

/**
 * Creates bitmaps with the given dimensions.
 */
public final class SizedCreator implements BitmapLoader.BitmapCreator {
	public final BitmapLoader owner;
	public final int width;
	public final int height;

	public SizedCreator(BitmapLoader owner, int width, int height) {
		this.owner = owner;
		this.width = width;
		this.height = height;
	}

	@Override
	public final Bitmap create() {
		int mode = 3;
		BitmapSource source = this.owner.source;
		Bitmap bitmap = ScaledBitmapLoader.loadScaled(mode, this.width, this.height, source);
		return bitmap;
	}
}
