/*
 * Finds where a URL redirects by sending one authorized GET and capturing the Location header of a
 * 302 reply. A network interceptor rewrites the 302 to status 999 so OkHttp does not follow it.
 * The caller then gets the target URL, or one of two exceptions. CCBAuthRequired means the token
 * was rejected. TaskFailed covers every other outcome. Server 500 replies whose JSON error code is
 * in the 1000s are retried.
 */
package jp.co.fenrovex.libccs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

class RedirectTask extends AbstractTask {
    /**
     * Sentinel status swapped in for 302; OkHttp's redirect handling only acts on redirect codes,
     * so this one reaches the caller unchanged.
     */
    private static final int INTERRAPT_REQUEST_ERROR = 999;
    private static final String REDIRECT_TASK_TAG = "cmsLibRedirectTask";
    /**
     * Static and rebuilt on every getRedirectUrl call, so cancel acts on the client of the most
     * recent request.
     */
    private static OkHttpClient mRedirectClient;
    /**
     * Set by the interceptor while the request runs and returned once the sentinel status confirms
     * a redirect happened.
     */
    private String redirectLocation;

    public RedirectTask() {}

    @Override
    public void cancel() {
        cancel(mRedirectClient, REDIRECT_TASK_TAG);
    }

    public String getRedirectUrl(final String urlString) throws TaskFailed, CCBAuthRequired {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Interceptor: {
        }
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                // Capture the redirect target and replace the status so the caller can detect it
                if (response.code() == 302) {
                    redirectLocation = response.header("Location");
                    Response.Builder rb = response.newBuilder();
                    rb.code(999);
                    response = rb.build();
                }
                return response;
            }
        };
        builder.networkInterceptors().add(interceptor);
        mRedirectClient = builder.build();
        String ua = ((LibCCSImpl) LibCCS.getInstance()).getUserAgent();
        String ccbAuthorizationToken= DataTask.getCCBAuthorizationToken();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlString);
        requestBuilder.header("User-Agent", ua);
        requestBuilder.header("Authorization", ccbAuthorizationToken);
        requestBuilder.tag(Object.class, REDIRECT_TASK_TAG);
        Request request = requestBuilder.build();
        Response response;
        try {
            response = callWithRetry(mRedirectClient, request);
        } catch (IOException e) {
            LogUtil.e("RedirectTask getRedirectUrl failed", e);
            throw new TaskFailed(e);
        } catch (Canceled canceled) {
            throw new TaskFailed(1003, "Canceled");
        }
        // The body is closed before the checks; the status code stays readable on the closed
        // response.
        response.close();
        // A 401 means the CCB token is no longer accepted: the caller fetches a new one and retries.
        if (response.code() == 401) {
            throw new CCBAuthRequired();
        }
        // A 200 means the server answered directly without redirecting, which is reported as error
        // 1005.
        if (response.code() == 200) {
            throw new TaskFailed( 1005, "Service Provider's Token Already Taken.");
        }
        if (response.code() != INTERRAPT_REQUEST_ERROR) {
            throw new TaskFailed(1099,"RedirectTask get invalid status=" + response.code());
        }
        return redirectLocation;
    }


    @Override
    public boolean needsRetry(Response response, int tryCount, int maxTries) {
        int code = response.code();
        if (!needsRetry(tryCount, maxTries)) {
            return false;
        }
        if (code == 500) {
            try {
                ResponseBody body = response.body();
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
