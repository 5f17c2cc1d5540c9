/*
 * Cuts a region from the source and scales it to fit inside reqWidth by reqHeight, keeping its
 * aspect ratio. The region is first drawn from a fresh stream by BitmapRegions.drawRegion. On
 * null, it falls back to BitmapRegions.decodeWithTemp, passing the original dimensions and
 * canFastDecode. It returns null when the bounds can't be read, when both paths give null, or on
 * OutOfMemoryError or IOException.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates bitmaps from a region of the source image, scaled to fit
 * the requested size.
 */
public final class ScaledRegionCreator implements BitmapLoader.BitmapCreator {
	public final BitmapLoader owner;
	public final int reqWidth;
	public final int reqHeight;
	public final Rect region;

	public ScaledRegionCreator(BitmapLoader loader, int reqWidth, int reqHeight, Rect region) {
		this.owner = loader;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.region = region;
	}

	@Override
	public final Bitmap create() {
		BitmapSource source = this.owner.source;
		TempUriProvider tempUri = this.owner.tempUri;

		// Get original dimensions
		BitmapFactory.Options boundsOptions = BitmapOptions.getBoundsOptions(source);
		if (boundsOptions == null) return null;

		int originalWidth = boundsOptions.outWidth;
		int originalHeight = boundsOptions.outHeight;

		// Check if downsampling decode is possible (fast path)
		BitmapFactory.Options sizeTest = new BitmapFactory.Options();
		sizeTest.inSampleSize = 2;
		boolean canFastDecode = BitmapOptions.canDecodeBounds(source, sizeTest)
				&& sizeTest.outWidth < originalWidth
				&& sizeTest.outHeight < originalHeight;

		// Calculate region dimensions
		Rect regionRect = this.region;
		int regionWidth = Math.abs(regionRect.width());
		int regionHeight = Math.abs(regionRect.height());

		// Build decode options with sample size based on request dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		int reqW = this.reqWidth;
		int reqH = this.reqHeight;

		if (canFastDecode) {
			int sampleSize = 1;
			// The zero check avoids division by zero.
			if (reqW != 0 && reqH != 0) {
				// Integer ratios: a 1000x600 region for 300x300 gives 3 and 2, so sampleSize 3; a
				// region smaller than the request gives 0 and stays at 1.
				int ratioW = regionWidth / reqW;
				int ratioH = regionHeight / reqH;
				int maxRatio = Math.max(ratioW, ratioH);
				if (maxRatio >= 1) {
					sampleSize = maxRatio;
				}
			}
			options.inSampleSize = Math.max(sampleSize, 1);
		}
		options.inDither = true;

		Bitmap result = null;
		InputStream stream = null;

		try {
			// Fast path: decode region directly
			stream = source.openInputStream();
			Bitmap regionBitmap = BitmapRegions.drawRegion(stream, regionRect);

			if (regionBitmap == null) {
				// Closed before the fallback, which opens its own streams, and nulled so finally
				// skips it.
				stream.close();
				stream = null;

				// Fallback via temp file
				regionBitmap = BitmapRegions.decodeWithTemp(
						source.getContentResolver(),
						source.getUri(),
						tempUri,
						originalWidth,
						originalHeight,
						regionRect,
						canFastDecode);

				if (regionBitmap == null) {
					return null;
				}
			}

			// Scale to requested size
			float scale = Math.min((float) reqW / regionBitmap.getWidth(),
					(float) reqH / regionBitmap.getHeight());
			// The smaller ratio makes both sides fit: 1000x600 into 300x300 gives min(0.3, 0.5) =
			// 0.3, so 300x180, with fractions truncated by the int cast.
			Bitmap scaled = Bitmap.createScaledBitmap(
					regionBitmap,
					(int) (regionBitmap.getWidth() * scale),
					(int) (regionBitmap.getHeight() * scale),
					true);

			result = scaled;

		} catch (OutOfMemoryError | IOException e) {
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
