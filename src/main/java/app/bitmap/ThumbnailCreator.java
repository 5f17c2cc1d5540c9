/*
 * Makes a 100-pixel thumbnail through ScaledBitmapLoader.loadScaled in the given mode. In mode 3
 * it then center-crops the result to a square. It returns null on OutOfMemoryError or a null load.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.util.Log;

public final class ThumbnailCreator implements BitmapLoader.BitmapCreator {
	public final BitmapLoader owner;

	public final int type;

	public ThumbnailCreator(BitmapLoader loader, int type) {
		super();
		this.owner = loader;
		this.type = type;
	}

	@Override
	public final Bitmap create() {
		int type = this.type;
		BitmapSource uriSource = this.owner.source;

		int sourceSize = 100;

		int reqWidth = sourceSize;
		int reqHeight = sourceSize;

		Bitmap bitmap = null;
		try {
			Bitmap scaled = ScaledBitmapLoader.loadScaled(type, sourceSize, sourceSize, uriSource);
			if (scaled != null) {
				if (type == 3 && scaled.getWidth() != 0 && scaled.getHeight() != 0) {
					// Center-crop the scaled bitmap into a square
					int cropSize = sourceSize;
					// If either side is under 100, the crop shrinks by the larger ratio: 100x80
					// gives scale 1.25 and cropSize 80.
					if (reqWidth > scaled.getWidth() || reqHeight > scaled.getHeight()) {
						float scale = Math.max(reqWidth / (float) scaled.getWidth(),
								reqHeight / (float) scaled.getHeight());
						cropSize /= scale;
					}

					// Halving the leftover space centers the square: 80 pixels from 100x80 start
					// at x 10, y 0.
					Bitmap cropped = Bitmap.createBitmap(
							scaled,
							(scaled.getWidth() - cropSize) / 2,
							(scaled.getHeight() - cropSize) / 2,
							cropSize,
							cropSize);

					scaled = cropped;
				}
				bitmap = scaled;
			}
		} catch (OutOfMemoryError e) {
			Log.getStackTraceString(e);
		}
		return bitmap;
	}
}
