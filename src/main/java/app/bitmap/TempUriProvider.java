package app.bitmap;

import android.net.Uri;

import java.io.File;

import app.media.AppStorage;
import app.media.MimeTypes;

/** Provides temporary file URIs for use during bitmap decoding. */
public final class TempUriProvider 
{
	/**
	 * Generates a new temporary file URI.
	 *
	 * @return a {@link Uri} pointing to a temporary file
	 */
	public final Uri createTempUri() {
		// Each call gives a new name under AppStorage.tempDir. No file is created here.
		String fileName = MimeTypes.newTempName();
		File tempFile = new File(AppStorage.tempDir + "/" + fileName);
		Uri tempUri = Uri.fromFile(tempFile);
		return tempUri;
	}
	}
