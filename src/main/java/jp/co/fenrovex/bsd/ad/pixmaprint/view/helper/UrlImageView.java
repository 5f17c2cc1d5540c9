package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.cloud.CloudParser;
import app.cloud.ThumbnailCache;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * ImageView that can load images from a URL.
 */
public class UrlImageView extends AppCompatImageView {

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param attrs Attribute information
	 */
	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set the image acquisition URL and start the image acquisition operation.<br>
	 * Once the image acquisition is complete, the callback is notified.
	 *
	 * @param url Image acquisition URL
	 * @param tag Tag for this ImageView
	 * @param mimeType MIME type
	 * @param progressBar Progress bar
	 * @param callback The callback to execute after image retrieval is completed
	 */
	@SuppressWarnings("SameParameterValue")
	public final synchronized void loadImage(@Nullable final String url, final String tag, final String mimeType, final ProgressBar progressBar, final ImageLoadTask.ImageLoadCallback callback) {
		// A null tag leaves the view untouched and no callback runs.
		if (tag == null) {
			return;
		}
		// The tag is set first because the callback later finds this view through findViewWithTag
		// with the same string.
		setTag(tag);

		// Try to read the image from the cache
		Bitmap bitmap = ThumbnailCache.loadBitmap(tag);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			progressBar.setVisibility(INVISIBLE);
			setVisibility(VISIBLE);
			return;
		}

		// Do not cache icons
		Resources resources = getResources();
		// mimeType must be non-null, because a switch on a null String throws
		// NullPointerException. Icon types return without a callback.
		switch (mimeType) {
			case "text/directory":
				setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_folder));
				progressBar.setVisibility(INVISIBLE);
				setVisibility(VISIBLE);
				return;
			case "application/vnd.ms-excel":
			case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
				setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_xls));
				progressBar.setVisibility(INVISIBLE);
				setVisibility(VISIBLE);
				return;
			case "application/pdf":
				setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_pdf));
				progressBar.setVisibility(INVISIBLE);
				setVisibility(VISIBLE);
				return;
			case "application/vnd.ms-powerpoint":
			case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
				setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_ppt));
				progressBar.setVisibility(INVISIBLE);
				setVisibility(VISIBLE);
				return;
			case "application/msword":
			case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
				setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_doc));
				progressBar.setVisibility(INVISIBLE);
				setVisibility(VISIBLE);
				return;
		}

		// Without a URL the placeholder picture is shown and no request is made.
		if (url == null) {
			setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_picture));
			progressBar.setVisibility(INVISIBLE);
			setVisibility(VISIBLE);
			return;
		}

		// If it has not been cached, acquire the image from the Web server
		setImageBitmap(null);
		ImageLoadTask task = new ImageLoadTask(tag, callback);
		bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_picture);

		final ImageLoadRequest req = new ImageLoadRequest();
		req.url = url;
		req.placeholder = bitmap;

		try {
			// The thread pool lets several thumbnails load in parallel. If the pool rejects the
			// task, the placeholder is shown and no callback runs.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
		} catch (RejectedExecutionException e) {
			setImageBitmap(bitmap);
			progressBar.setVisibility(INVISIBLE);
			setVisibility(VISIBLE);
		}
	}

	/**
	 * Image load request parameter.
	 */
	public static final class ImageLoadRequest {

		/**
		 * Image acquisition URL.
		 */
		public String url;

		/**
		 * Icon that is substituted while loading an image.
		 */
		public Bitmap placeholder;
	}

	/**
	 * Task that loads Web images in the background.
	 */
	public static final class ImageLoadTask extends AsyncTask<ImageLoadRequest, Void, Bitmap> {

		/**
		 * Tag identifying the image, also used as the cache key.
		 */
		public final String url;

		/**
		 * Callback object for notifying that image acquisition has been completed.
		 */
		public final ImageLoadCallback callback;

		/**
		 * Callback object for notifying that image acquisition has been completed.
		 */
		public interface ImageLoadCallback {

			/**
			 * It is called when image acquisition is completed.
			 *
			 * @param bitmap Acquired image
			 * @param tag When retrieving the image, the tag to identify it
			 */
			void onImageLoaded(Bitmap bitmap, String tag);
		}

		/**
		 * Constructor.
		 *
		 * @param url Tag identifying the image
		 * @param callback Image acquisition completion notification
		 */
		public ImageLoadTask(final String url, final ImageLoadCallback callback) {
			this.url = url;
			this.callback = callback;
		}

		@Override
		public final Bitmap doInBackground(final ImageLoadRequest... params) {
			Bitmap bitmap = null;
			// Only the first request is used.
			ImageLoadRequest request = params[0];
			Request.Builder builder = new Request.Builder();
			builder.url(request.url);
			builder.method("GET", null);
			Request httpRequest = builder.build();

			// Acquire the image
			byte[] data = null;
			try {
				// Runs synchronously on the background thread.
				Response answer = CloudParser.ApiClientHolder.InstanceHolder.INSTANCE.client.newCall(httpRequest).execute();
				try (ByteArrayOutputStream byteData = new ByteArrayOutputStream()) {
					if (answer.isSuccessful()) {
						ResponseBody body = answer.body();
						if (body != null) {
							// Reads one byte per call until end of stream. data stays null for an
							// unsuccessful response, a missing body, or any exception.
							for (int b; (b = body.byteStream().read()) != -1; ) {
								byteData.write(b);
							}
							data = byteData.toByteArray();
						}
					}
				} catch (Exception e) {
					// Do nothing
				} finally {
					// The response is closed on every path once it has been obtained.
					answer.close();
				}
			} catch (IOException e) {
				// Do nothing
			}

			if (data != null) {
				// Decode Bitmap
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length);

				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}

			// Cache acquired images
			if (url != null && bitmap != null) {
				FileOutputStream outputStream = null;
				ThumbnailCache.cache.put(url, bitmap);
				try {
					outputStream = new FileOutputStream(ThumbnailCache.cacheDir + ThumbnailCache.toCacheFileName(url));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				} catch (IOException e) {
					// Do nothing
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							// Do nothing
						}
					}
				}
			}

			// If the acquisition has failed, replace it with a placeholder image.
			if (bitmap == null) {
				// The placeholder is not cached, so the next load of this tag tries the network
				// again.
				bitmap = request.placeholder;
			}

			return bitmap;
		}

		@Override
		public final void onPostExecute(final Bitmap bitmap) {
			// Runs on the main thread and passes the tag, not the request URL, so the callback can
			// locate the view. callback must be non-null.
			callback.onImageLoaded(bitmap, url);
		}
	}
}
