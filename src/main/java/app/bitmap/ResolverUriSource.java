/*
 * Supplies a URI's stream straight from the content resolver, with no wrapping; each call opens a
 * new stream that the caller must close.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A {@link BitmapSource} that reads directly from a ContentResolver.
 */
public final class ResolverUriSource implements BitmapSource {

	public final ContentResolver resolver;
	public final Uri uri;

	public ResolverUriSource(ContentResolver resolver, Uri uri) {
		this.resolver = resolver;
		this.uri = uri;
	}

	@Override
	public final ContentResolver getContentResolver() {
		return this.resolver;
	}

	@Override
	public final InputStream openInputStream() throws FileNotFoundException {
		return this.resolver.openInputStream(this.uri);
	}

	@Override
	public final Uri getUri() {
		return this.uri;
	}
	}
