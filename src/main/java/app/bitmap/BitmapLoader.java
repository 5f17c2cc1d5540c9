/*
 * Loads bitmaps by handing a BitmapCreator to Executor2 and blocking the calling thread until that
 * task finishes. Each loader holds one BitmapSource, picked by its constructor, and a
 * TempUriProvider, which creators read back from the loader. The task and the caller share a flag
 * and a result slot under one lock, and the caller polls the flag every 50 ms.
 */
package app.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import app.executor.Executor2;
import app.net.NetUtils;

public final class BitmapLoader {

	public final BitmapSource source;
	@NonNull
	public final TempUriProvider tempUri = new TempUriProvider();

	public BitmapLoader(@NonNull ContentResolver contentResolver, @NonNull Uri uri) {
		source = new ResolverUriSource(contentResolver, uri);
	}

	public BitmapLoader(
			@NonNull ContentResolver resolver,
			@NonNull Uri uri,
			@Nullable String keyString) {
		// The key may be null, in which case the source hands out the raw stream.
		source = new KeyedUriSource(resolver, uri, keyString);
	}

	public final Bitmap loadSized(@Size(min = 1) final int w, @Size(min = 1) final int h) {
		return decodeBlocking(new BitmapCreator() {
			@Override
			public final Bitmap create() {
				// Mode 0 with the requested width and height, read from this loader's source.
				return ScaledBitmapLoader.loadScaled(0, w, h, BitmapLoader.this.source);
			}
		});
	}

	@Nullable
	public static Bitmap decodeBlocking(final BitmapCreator creator) {
		return decode(Executor2.Priority.NONE, creator);
	}

	public interface BitmapCreator {
		Bitmap create();
	}


	@Nullable
	public static Bitmap decodeHighPriority(final BitmapCreator creator) {
		return decode(Executor2.Priority.HIGH, creator);
	}

	@Nullable
	private static Bitmap decode(final Executor2.Priority priority, final BitmapCreator creator) {
		// One-element arrays let the anonymous task write results back; the done array also serves
		// as the lock.
		final boolean[] done = {false};
		final Bitmap[] result = {null};
		Executor2.execute(priority, new Executor2.Task() {
			@Override
			public final void run() {
				Bitmap bitmap = null;
				try {
					bitmap = creator.create();
				} finally {
					synchronized (done) {
						result[0] = bitmap;
						done[0] = true;
					}
				}
			}
		});
		while (!isDone(done)) NetUtils.sleep(50);
		return result[0];
	}

	private static boolean isDone(final boolean[] done) {
		// Reading under the same lock as the write makes result[0] visible to the caller once done
		// is true.
		synchronized (done) {
			return done[0];
		}
	}
}
