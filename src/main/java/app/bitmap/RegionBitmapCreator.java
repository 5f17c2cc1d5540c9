/*
 * Builds a bitmap of one region of the source. It reads the source bounds, then checks whether a
 * sample-size-2 bounds decode reports smaller dimensions. It then tries
 * BitmapDecoder.decodeWithTransform on a fresh stream, and on a null result falls back to
 * BitmapDecoder.loadResized with the resolver, URI and the loader's temp URI provider. It returns
 * null when the bounds can't be read, or on OutOfMemoryError or IOException.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates bitmaps from a specific region of the source image.
 */
public final class RegionBitmapCreator implements BitmapLoader.BitmapCreator {
	public final BitmapLoader owner;
	public final Rect region;
	public final int maxSize;
	public final boolean keepAspect;

	public RegionBitmapCreator(BitmapLoader loader, Rect region, int maxSize, boolean keepAspect) {
		this.owner = loader;
		this.region = region;
		this.maxSize = maxSize;
		this.keepAspect = keepAspect;
	}

	@Override
	public final Bitmap create() {
		BitmapSource source = this.owner.source;
		TempUriProvider tempUri = this.owner.tempUri;
		int maxSize = this.maxSize;
		boolean keepAspect = this.keepAspect;

		// Get original dimensions
		BitmapFactory.Options boundsOptions = BitmapOptions.getBoundsOptions(source);
		if (boundsOptions == null) return null;

		int originalWidth = boundsOptions.outWidth;
		int originalHeight = boundsOptions.outHeight;

		// Check if downsampling decode is possible (fast path)
		BitmapFactory.Options testOptions = new BitmapFactory.Options();
		testOptions.inSampleSize = 2;
		// True only if both dimensions shrink; a 4000x3000 source reporting 2000x1500 qualifies,
		// while a decoder that ignores inSampleSize reports equal sizes and gives false.
		boolean canFastDecode = BitmapOptions.canDecodeBounds(source, testOptions)
				&& testOptions.outWidth < originalWidth
				&& testOptions.outHeight < originalHeight;

		// Calculate region dimensions
		Rect region = this.region;
		int regionWidth = region.width();
		int regionHeight = region.height();
		// Absolute values keep an inverted rect usable: left 300, right 100 gives width -200,
		// taken as 200.
		int absWidth = Math.abs(regionWidth);
		int absHeight = Math.abs(regionHeight);

		BitmapFactory.Options options = BitmapOptions.createDecodeOptions(absWidth, absHeight, absWidth, absHeight, canFastDecode);

		Bitmap result = null;
		InputStream stream = null;

		try {
			// Fast path: decode region from the stream
			stream = source.openInputStream();
			Bitmap regionBitmap = BitmapDecoder.decodeWithTransform(stream, options, region, maxSize, keepAspect);

			if (regionBitmap != null) {
				result = regionBitmap;
			} else {
				// Region decode failed, try fallback via temp file
				stream.close();
				stream = null;
				result = BitmapDecoder.loadResized(
						source.getContentResolver(),
						source.getUri(),
						tempUri,
						options,
						originalWidth,
						originalHeight,
						region,
						canFastDecode);
			}

		} catch (OutOfMemoryError | IOException e) {
			// The error is swallowed and null is returned.
			Log.getStackTraceString(e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.toString();
				}
			}
		}
		return result;
	}
}
