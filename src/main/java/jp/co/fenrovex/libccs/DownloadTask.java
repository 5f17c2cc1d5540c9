/*
 * Downloads a URL to a file through one lazily built OkHttp client shared by every instance.
 * download tags the request with a cancel tag and the task's progress listener, sends it through
 * callWithRetry, rejects any status other than 200, then hands the body stream to saveFile. A
 * network interceptor wraps each response body so progress reaches the listener carried by that
 * same request. saveFile reads the whole body into memory, checking for cancellation after each
 * chunk, and only then writes and syncs the destination file.
 */
package jp.co.fenrovex.libccs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class DownloadTask extends AbstractTask {

	/**
	 * Read timeout of 120000 ms, i.e. 120 s; the connect timeout comes from ConnectSettings
	 * instead.
	 */
	private static final int DATA_DOWNLOAD_TIMEOUT_MSEC = 120000;	//120sec

	private static final String DOWNLOAD_TASK_TAG = "cmsLibDownloadTask";

	/**
	 * Built on the first getClient call, so the connect timeout in effect at that moment stays
	 * with the client afterwards; until a download has run it is null when cancel passes it on.
	 */
	private static OkHttpClient mDownloadClient = null;

	public DownloadTask() {
	}

	private OkHttpClient getClient() {
		// The listener of each task travels with its request, so the shared interceptor reports
		// progress to the task that issued the request.
		if (mDownloadClient == null) {
			LibCCS.ConnectSettings settings = ((LibCCSImpl)LibCCS.getInstance()).getConnectSettings();
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.readTimeout(DATA_DOWNLOAD_TIMEOUT_MSEC, TimeUnit.MILLISECONDS);
			builder.connectTimeout(settings.getConnectionTimeout(), TimeUnit.MILLISECONDS);
			Interceptor interceptor = new Interceptor() {
				@Override
				public Response intercept(final Chain chain) throws IOException {

					Response orignalResponse = chain.proceed(chain.request());

					// Wrap the body so that download progress is reported.
					Response.Builder responseBuilder = orignalResponse.newBuilder();
					responseBuilder.body(new ProgressResponseBody(orignalResponse.body(), chain.request().tag(ProgressListener.class)));
					return responseBuilder.build();
				}
			};
			// Added as a network interceptor, so it wraps the body as it comes off the network.
			builder.networkInterceptors().add(interceptor);

			mDownloadClient = builder.build();
		}
		return mDownloadClient;
	}

	private void saveFile(final InputStream input, final File destFile) throws TaskFailed {

		byte[] responseData = null;
		byte[] buf = new byte[1024];

		int read;

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			while (true) {
				read = input.read(buf);
				if (read != -1) {
					baos.write(buf, 0, read);
				} else {
					break;
				}
				// Checked after each chunk is buffered, so a cancel stops the read at the next
				// chunk of up to 1024 bytes.
				if (isCanceled()) {
					throw new TaskFailed(LibCCS.ErrorInfo.LIBCCS_ERROR_CANCELED, "Download Canceled");
				}
			}
			responseData = baos.toByteArray();

		} catch (TaskFailed tf) {
			throw tf;
		} catch (Exception e) {
			// Other read errors are only logged; responseData then stays null and the check below
			// reports a network error.
			LogUtil.e("DownloadTask download failed", e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				LogUtil.e("DownloadTask download failed", e);
				throw new TaskFailed(e);
			}
		}

		if (responseData == null) {
			LogUtil.e("DownloadTask download failed");
			throw new TaskFailed(LibCCS.ErrorInfo.LIBCCS_ERROR_NETWORK_ERROR, "Download Failed.");
		}

		//Write contents to file.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFile);

			fos.write(responseData, 0, responseData.length);

			fos.flush();
			// Forces the written bytes to the storage device before the method returns.
			fos.getFD().sync();
			fos.close();
		} catch (IOException ie) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ce) {
					LogUtil.e("DownloadTask download failed", ce);
				}
			}
			LogUtil.e("DownloadTask download failed", ie);
			throw new TaskFailed(ie);
		}
	}

	@Override
	public void cancel() {
		cancel(mDownloadClient, DOWNLOAD_TASK_TAG );
	}


	public void download(final String url, final String dstFilePath) throws TaskFailed {

		final File destFile = new File(dstFilePath);
		final String userAgent = ((LibCCSImpl)LibCCS.getInstance()).getUserAgent();

		OkHttpClient client = getClient();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.header("User-Agent", userAgent);
		// Every download request carries this same tag, which is what cancel passes along with the
		// shared client.
		requestBuilder.tag(Object.class, DOWNLOAD_TASK_TAG);
		requestBuilder.tag(ProgressListener.class, getProgressListener());
		final Request request = requestBuilder.build();

		final Response response;
		try {
			response = callWithRetry(client, request);
		} catch (IOException e) {
			LogUtil.e("DownloadTask download failed", e);
			throw new TaskFailed(e);
		} catch (Canceled c) {
			throw new TaskFailed(LibCCS.ErrorInfo.LIBCCS_ERROR_CANCELED, "Canceled");
		}

		// Any status but 200 fails, including other 2xx codes, and the HTTP status itself becomes
		// the failure code.
		if (200 != response.code()) {
			response.close();
			throw new TaskFailed(response.code(), "DownloadTask download failed.");
		}

		saveFile(response.body().byteStream(), destFile);
	}
}
