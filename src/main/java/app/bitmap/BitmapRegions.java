package app.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.media.MediaFiles;

/**
 * Utility class for extracting rectangular regions from images.
 */

public final class BitmapRegions {

	/**
	 * Decodes a region of a bitmap from the given URI.
	 *
	 * @param contentResolver the ContentResolver to use
	 * @param uri the image URI to decode
	 * @param cropRect the region to extract (left, top, right, bottom)
	 * @return a bitmap containing only the specified region, or null on error
	 */
	@Nullable
	public static Bitmap decodeRegion(
		ContentResolver contentResolver,
		Uri uri,
		Rect cropRect
	) {
		// The stream is closed here in every case. Any exception or out-of-memory error produces
		// null.
		InputStream inputStream = null;
		try {
			inputStream = contentResolver.openInputStream(uri);
			Bitmap result = drawRegion(inputStream, cropRect);
			return result;
		} catch (IOException | OutOfMemoryError error) {
			error.toString();
			return null;
		} catch (Exception ex) {
			ex.toString();
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.toString();
				}
			}
		}
	}

	/**
	 * Draws a region of a bitmap onto a new bitmap.
	 * Uses a canvas to copy only the needed portion.
	 */
	@Nullable
	public static Bitmap drawRegion(InputStream imageStream, final Rect cropRect) {
		// Width and height must be positive, because Bitmap.createBitmap rejects zero or negative
		// sizes.
		int width = cropRect.right - cropRect.left;
		int height = cropRect.bottom - cropRect.top;

		// Create a new bitmap to hold the cropped region
		Bitmap croppedBitmap = Bitmap.createBitmap(
			width,
			height,
			Bitmap.Config.ARGB_8888
		);

		Canvas canvas = new Canvas(croppedBitmap);
		Paint paint = new Paint();

		// Fill with white background
		paint.setColor(0xFFFFFFFF);
		// Parts of the rect that the source does not cover stay white.
		canvas.drawRect(0, 0, cropRect.right - cropRect.left, cropRect.bottom - cropRect.top, paint);

		// Decode the source image
		Bitmap sourceBitmap = BitmapFactory.decodeStream(imageStream);

		// Draw the region (offset by -cropRect.left, -cropRect.top)
		canvas.drawBitmap(sourceBitmap, 0 - cropRect.left, 0 - cropRect.top, paint);

		// E.g. rect (100,50,300,150) yields a 200x100 bitmap whose origin holds source pixel
		// (100,50).
		return croppedBitmap;
	}

	/**
	 * Fallback method that decodes the image to a temporary file first
	 * and extracts the region from that file.
	 */
	@Nullable
	public static Bitmap decodeWithTemp(
		ContentResolver contentResolver,
		Uri sourceUri,
		TempUriProvider tempUriProvider,
		int maxWidth,
		int maxHeight,
		Rect cropRect,
		boolean inSampleSize
	) {
		// The callers pass the original image size. The whole image is decoded within 3508x4961,
		// with sampling chosen through the flag.
		BitmapFactory.Options options = BitmapOptions.createDecodeOptions(3508, 4961, maxWidth, maxHeight, inSampleSize);
		InputStream inputStream = null;
		Bitmap decodedBitmap;
		try {
			inputStream = contentResolver.openInputStream(sourceUri);
			decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);

			// Bounds below 1 also count as a failed decode.
			if (decodedBitmap == null || options.outWidth < 1 || options.outHeight < 1) {
				return null;
			}
		} catch (Exception ex) {
			// Any failure while opening or decoding returns null before a temp file is made.
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Save to temp file
		Uri tempUri = tempUriProvider.createTempUri();
		boolean saved = MediaFiles.saveBitmap(contentResolver, decodedBitmap, tempUri);
		if (!saved) {
			return null;
		}

		// Decode the region from temp file
		Bitmap result;
		if (inSampleSize) {
			// Adjust region for scaled image
			int scale = options.inSampleSize;
			Rect scaledRegion = new Rect(
				Math.round((float) cropRect.left / scale),
				Math.round((float) cropRect.top / scale),
				Math.round((float) cropRect.right / scale),
				Math.round((float) cropRect.bottom / scale));
			result = decodeRegion(contentResolver, tempUri, scaledRegion);
		} else {
			result = decodeRegion(contentResolver, tempUri, cropRect);
		}

		// Clean up temp file
		try {
			// Runs after the region has been read. The result of the delete is not checked.
			new File(tempUri.getPath()).delete();
		} catch (Exception e) {
			e.toString();
		}

		return result;
	}
}
