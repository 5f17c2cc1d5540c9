package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates bitmaps bounded by 3508x4961 pixels.
 *
 * <p>Decodes the source stream directly and falls back to decoding
 * through a temporary file if that yields no bitmap.
 */
public final class FullSizeBitmapCreator implements BitmapLoader.BitmapCreator {

	public final BitmapLoader loader;

	public FullSizeBitmapCreator(BitmapLoader loader) {
		this.loader = loader;
	}

	@Override
	public final Bitmap create() {
		BitmapSource source = this.loader.source;
		TempUriProvider tempUriProvider = this.loader.tempUri;

		// First pass: get image bounds
		BitmapFactory.Options boundsOptions = BitmapOptions.getBoundsOptions(source);
		// If the bounds pass gives null, nothing is decoded and null is returned.
		if (boundsOptions == null) return null;

		// The original size goes into the decode options so the result stays within 3508x4961.
		int originalWidth = boundsOptions.outWidth;
		int originalHeight = boundsOptions.outHeight;

		// Build decode options with target display size
		BitmapFactory.Options decodeOptions = BitmapOptions.createDecodeOptions(
				3508, 4961,
				originalWidth, originalHeight,
				true);

		Bitmap result = null;
		InputStream stream = null;

		try {
			stream = source.openInputStream();
			Bitmap decoded = BitmapDecoder.decodeNonEmpty(stream, decodeOptions);

			if (decoded != null) {
				// Primary decode succeeded
				result = decoded;
			} else {
				// Primary decode produced no result, try fallback
				stream.close();
				// Cleared after closing so that finally does not close it again. The fallback
				// reads from the URI on its own.
				stream = null;
				result = BitmapDecoder.loadFromUri(
						source.getContentResolver(),
						source.getUri(),
						tempUriProvider,
						decodeOptions);
			}

		} catch (OutOfMemoryError | IOException e) {
			// Out-of-memory and I/O failures are swallowed and produce null.
			Log.getStackTraceString(e);
		} finally {
			// Ensure stream is closed
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.toString();
				}
			}
		}

		// Null when both decodes failed or an error was caught.
		return result;
	}
}
