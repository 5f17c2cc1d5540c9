/*
 * Sends a local file to a URL with an HTTP PUT through a lazily built shared OkHttp client. The
 * content type comes from the file name. Each response body is wrapped so the task's progress
 * listener is notified. A 200 reply is success; any other status becomes a TaskFailed whose code
 * is that HTTP status. I/O errors and cancellation also become TaskFailed.
 */
package jp.co.fenrovex.libccs;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class UploadTask extends AbstractTask {
    /**
     * 120000 ms, i.e. two minutes, used for both read and write so large transfers are not cut
     * off.
     */
    private static final int DATA_UPLOAD_TIMEOUT_MSEC = 120000;
    private static final String UPLOAD_TASK_TAG = "cmsLibUploadTask";
    /**
     * Built once and shared. The interceptor takes the progress listener from each request's
     * tag, so every task gets its own.
     */
    private static OkHttpClient mUploadClient;
    public UploadTask() {}
    /**
     * Reads the connection timeout from settings only on the first build, so later changes to
     * settings do not affect the cached client.
     */
    private OkHttpClient getClient() {
        if (mUploadClient == null) {
            LibCCS.ConnectSettings settings =
                    ((LibCCSImpl) LibCCS.getInstance()).getConnectSettings();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(DATA_UPLOAD_TIMEOUT_MSEC, TimeUnit.MILLISECONDS);
            builder.writeTimeout(DATA_UPLOAD_TIMEOUT_MSEC, TimeUnit.MILLISECONDS);
            builder.connectTimeout(settings.getConnectionTimeout(), TimeUnit.MILLISECONDS);
            // Wrap each response body so the progress listener is notified
            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    Response.Builder builder = response.newBuilder();
                    ResponseBody body = response.body();
                    builder.body(new ProgressResponseBody(body, request.tag(ProgressListener.class)));
                    return builder.build();
                }
            };
            builder.networkInterceptors().add(interceptor);
            mUploadClient = builder.build();
        }
        return mUploadClient;
    }

    @Override
    public void cancel() {
        cancel(mUploadClient, UPLOAD_TASK_TAG);
    }

    /**
     * The file path is used both to pick the media type and as the body source, so it must name a
     * readable file.
     */
    public void upload(String urlString, String filename) throws TaskFailed {
        MediaType mediaType = LibCCSUtil.getMediaType(filename);
        File file = new File(filename);
        String ua = ((LibCCSImpl)LibCCS.getInstance()).getUserAgent();
        OkHttpClient client = getClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlString);
        requestBuilder.header("User-Agent", ua);
        requestBuilder.method("PUT", RequestBody.create(mediaType, file));
        requestBuilder.tag(Object.class, UPLOAD_TASK_TAG);
        // Tagging the request by type lets the shared interceptor fetch this task's own listener.
        requestBuilder.tag(ProgressListener.class, getProgressListener());
        Request request = requestBuilder.build();
        Response response;
        try {
             response = callWithRetry(client, request);
        } catch (IOException e) {
            LogUtil.e("UploadTask upload failed", e);
            throw new TaskFailed(e);
        } catch (Canceled canceled) {
            throw new TaskFailed(1003, "Canceled");
        }
        // Closing first releases the connection; only the status code is read afterwards.
        response.close();
        if (200 == response.code()) {
            return;
        }
        // The HTTP status itself becomes the error code, e.g. a 403 reply yields TaskFailed with
        // code 403.
        throw new TaskFailed(response.code(),
                "UploadTask upload failed.");
    }
}
