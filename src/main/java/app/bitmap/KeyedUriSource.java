/*
 * Supplies a content URI's stream, passed through MediaFiles.createDecryptStream with the key when
 * one is set, and otherwise returns it unwrapped.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import app.media.MediaFiles;

/** A {@link BitmapSource} whose stream is wrapped by {@link MediaFiles} when a key is given. */
public final class KeyedUriSource implements BitmapSource {
	public final ContentResolver resolver;
	public final Uri uri;
	public final String key;
	public KeyedUriSource(ContentResolver contentResolver, Uri uri, String key) {
		this.resolver = contentResolver;
		this.uri = uri;
		this.key = key;
	}

	@Override
	public final ContentResolver getContentResolver() {
		return this.resolver;
	}

	@Override
	public final InputStream openInputStream() throws FileNotFoundException {
		InputStream rawStream = this.resolver.openInputStream(this.uri);
		String keyString = this.key;
		// A null key or a null stream returns the stream as is, so a null from the resolver
		// reaches the caller unchanged.
		if (keyString == null || rawStream == null) return rawStream;

		// Buffered before it is wrapped.
		BufferedInputStream bufferedStream = new BufferedInputStream(rawStream);
		InputStream decryptStream = MediaFiles.createDecryptStream(bufferedStream, keyString);
		return decryptStream;
	}

	@Override
	public final Uri getUri() {
		return this.uri;
	}
	}
