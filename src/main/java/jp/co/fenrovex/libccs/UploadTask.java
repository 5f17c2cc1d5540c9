package jp.co.fenrovex.libccs;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import o9.D_2;
import o9.E_2;
import o9.t_2;
import o9.u_2;
import o9.w_2;
import o9.y_2;
import o9.z_2;

import p9.c_2;

class UploadTask extends AbstractTask {
    private static final int DATA_UPLOAD_TIMEOUT_MSEC = 120000;
    private static final String UPLOAD_TASK_TAG = "cmsLibUploadTask";
    /**
     * Built once and shared. The interceptor keeps the progress listener of the task that first
     * built the client, and later tasks reuse it.
     */
    private static w_2 mUploadClient;
    public UploadTask() {}
    private w_2 getClient() {
        final ProgressListener listener = getProgressListener();
        if (mUploadClient == null) {
            LibCCS.ConnectSettings settings =
                    ((LibCCSImpl) LibCCS.getInstance()).getConnectSettings();
            w_2.a_2 builder = new w_2.a_2();
            // DATA_UPLOAD_TIMEOUT_MSEC is 120000 ms, i.e. 2 minutes. The connection timeout comes
            // from the settings instead.
            builder.c(DATA_UPLOAD_TIMEOUT_MSEC, TimeUnit.MILLISECONDS);
            builder.x = c_2.b(DATA_UPLOAD_TIMEOUT_MSEC, TimeUnit.MILLISECONDS);
            builder.b(settings.getConnectionTimeout(), TimeUnit.MILLISECONDS);
            // Wrap each response body so the progress listener is notified
            t_2 interceptor = new t_2() {
                @Override
                public D_2 intercept(t_2.a_2 chain) {
                    y_2 request = chain.b();
                    D_2 response = chain.a(request);
                    D_2.a_2 builder = response.i();
                    E_2 body = response.q;
                    builder.g = new ProgressResponseBody(body, listener);
                    return builder.a();
                }
            };
            builder.d.add(interceptor);
            mUploadClient = new w_2(builder);
        }
        return mUploadClient;
    }

    @Override
    public void cancel() {
        cancel(mUploadClient, UPLOAD_TASK_TAG);
    }

    public void upload(String urlString, String filename) throws TaskFailed {
        u_2 mediaType = LibCCSUtil.getMediaType(filename);
        File file = new File(filename);
        String ua = ((LibCCSImpl)LibCCS.getInstance()).getUserAgent();
        w_2 client = getClient();
        y_2.a_2 requestBuilder = new y_2.a_2();
        requestBuilder.e(urlString);
        requestBuilder.b("User-Agent", ua);
        // Sends the file as a PUT body, with the media type derived from the filename.
        requestBuilder.c("PUT", new z_2(mediaType, file));
        // The tag lets cancel() find this call.
        requestBuilder.d(Object.class, UPLOAD_TASK_TAG);
        y_2 request = requestBuilder.a();
        D_2 response;
        try {
             response = callWithRetry(client, request);
        } catch (IOException e) {
            LogUtil.e("UploadTask upload failed", e);
            throw new TaskFailed(e);
        } catch (Canceled canceled) {
            throw new TaskFailed(1003, "Canceled");
        }
        // Only 200 counts as success. Any other HTTP status is passed back as the error code
        // itself.
        if (200 == response.d) {
            return;
        }
        throw new TaskFailed(response.d,
                "UploadTask upload failed.");
    }
}
