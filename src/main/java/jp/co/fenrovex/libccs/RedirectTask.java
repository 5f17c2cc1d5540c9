package jp.co.fenrovex.libccs;

import java.io.IOException;

import o9.D_2;
import o9.E_2;
import o9.t_2;
import o9.w_2;
import o9.y_2;

import org.json.JSONObject;

/**
 * Reads the redirect target from a 302 reply and returns it instead of following it.
 */
class RedirectTask extends AbstractTask {
    private static final int INTERRAPT_REQUEST_ERROR = 999;
    private static final String REDIRECT_TASK_TAG = "cmsLibRedirectTask";
    /**
     * Static and rebuilt on every getRedirectUrl call, so cancel() acts on the most recent client.
     */
    private static w_2 mRedirectClient;
    private String redirectLocation;

    public RedirectTask() {}

    @Override
    public void cancel() {
        cancel(mRedirectClient, REDIRECT_TASK_TAG);
    }

    public String getRedirectUrl(final String urlString) throws TaskFailed {
        final w_2.a_2 builder = new w_2.a_2();
        Interceptor: {
        }
        t_2 interceptor = new t_2() {
            @Override
            public D_2 intercept(t_2.a_2 chain) {
                y_2 request = chain.b();
                D_2 response = chain.a(request);
                // Capture the redirect target and replace the status so the caller can detect it
                if (response.d == 302) {
                    redirectLocation = D_2.b("Location", response);
                    D_2.a_2 rb = response.i();
                    // This must equal INTERRAPT_REQUEST_ERROR, which getRedirectUrl checks to
                    // accept the redirect.
                    rb.c = 999;
                    response = rb.a();
                }
                return response;
            }
        };
        builder.d.add(interceptor);
        mRedirectClient = new w_2(builder);
        String ua = ((LibCCSImpl) LibCCS.getInstance()).getUserAgent();
        String ccbAuthorizationToken= DataTask.getCCBAuthorizationToken();
        y_2.a_2 requestBuilder = new y_2.a_2();
        requestBuilder.e(urlString);
        requestBuilder.b("User-Agent", ua);
        requestBuilder.b("Authorization", ccbAuthorizationToken);
        // The tag lets cancel() find this call.
        requestBuilder.d(Object.class, REDIRECT_TASK_TAG);
        y_2 request = requestBuilder.a();
        D_2 response;
        try {
            response = callWithRetry(mRedirectClient, request);
        } catch (IOException e) {
            LogUtil.e("RedirectTask getRedirectUrl failed", e);
            throw new TaskFailed(e);
        } catch (Canceled canceled) {
            throw new TaskFailed(1003, "Canceled");
        }
        // A 200 means no redirect happened. This is reported as 1005.
        if (response.d == 200) {
            throw new TaskFailed( 1005, "Service Provider's Token Already Taken.");
        }
        // Any status other than the rewritten 302 fails with 1099.
        if (response.d != INTERRAPT_REQUEST_ERROR) {
            throw new TaskFailed(1099,"RedirectTask get invalid status=" + response.d);
        }
        return redirectLocation;
    }


    @Override
    public boolean needsRetry(D_2 response, int tryCount, int maxTries) {
        int code = response.d;
        // Once the try limit is reached, nothing is retried, whatever the status.
        if (!needsRetry(tryCount, maxTries)) {
            return false;
        }
        // Retries only a 500 whose JSON "code" lies in [1000, 2000). For example, 1500 retries and
        // 2000 does not. An unreadable body means no retry.
        if (code == 500) {
            try {
                E_2 body = response.m();
                String content = body.string();
                JSONObject object = new JSONObject(content);
                int errorCode = object.getInt("code");
                if (1000 <= errorCode &&  errorCode < 2000) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e("needsRetry get error response body failed. ", e);
            }
        }
        return false;
    }
}
