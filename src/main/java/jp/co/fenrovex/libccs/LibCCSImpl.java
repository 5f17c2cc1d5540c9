/*
 * Implements the LibCCS client on one background HandlerThread. initialize stores the settings,
 * starts the thread and fetches a device token on it. Each later operation checks its state on the
 * caller's thread, builds a server URL, then posts a Runnable that runs one or more tasks and
 * reports through its callback. currentTask holds the running task so that cancel() can reach it
 * and new calls are refused while it is set. When a task signals that the token is needed, the
 * token is fetched again once and the operation is asked again. Calls made before initialize has
 * stored a server URL get error 1001.
 */
package jp.co.fenrovex.libccs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import client.ClientKind;
import app.core.ConnectionSettings;
import app.core.SyncInitializer;
import store.DeviceCredentialStore;
import app.log.AppLog;
import registration.ClientRegistration;
import request.ServiceProvider;
import credential.CredentialResult;
import app.support.ResourceHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are written by initialize and read both on the caller's thread and on the
 * run-queue thread.
 */
class LibCCSImpl extends LibCCS{
    /**
     * The client name and description are sent when getCCBToken registers the device with the
     * token server.
     */
    private final String CCB_CLIENT_NAME = "libccs";
    private final String CCB_CLIENT_DESC = "libccs";
    /**
     * The same scope array goes to the registration and to both SyncInitializer.initialize calls
     * in getCCBToken.
     */
    private final String[] CCB_SCOPE = new String[]{"ijp.sse.ccs"};

    /**
     * Left null when initialize rejects the server URL. Every operation checks it and answers 1001
     * while it is null.
     */
    private ServerConfig serverConfig;
    /**
     * Never null after initialize, which substitutes a default instance. Its connection timeout is
     * copied into the token server settings.
     */
    private ConnectSettings connectSettings;
    private String clientType;
    private String userAgent;
    private String lang;
    /**
     * Written only by getCCBToken. It is null when the last fetch failed, which initialize reports
     * as 1099.
     */
    private String ccbToken;
    private Context context;
    /**
     * A single worker thread, so posted Runnables run one after another and two operation bodies
     * never run at the same time.
     */
    private HandlerThread runQueueThread;
    /**
     * The task in progress on the worker thread, read by cancel() and by the 1002 check on the
     * caller's thread. It is set inside each Runnable and cleared on success, through
     * callbackError, or by getCCBToken before a retry.
     */
    private AbstractTask currentTask;
    /** Set by refreshCCBToken and cleared when the operation ends. */
    private boolean tokenRefreshed;
    
    /**
     * All state is set later by initialize.
     */
    public LibCCSImpl() {
    }

    /**
     * Stores the settings, checks the CCS URL, restarts the worker thread and fetches the token on
     * it. callback.success runs on the worker thread, and only after a token was obtained.
     */
    @Override
    public void initialize(final Context context, final String clientType, String userAgent, String lang, final ServerConfig serverConfig, ConnectSettings connectSettings, final InitializeCallback callback) {
        this.serverConfig = serverConfig;
        this.connectSettings = connectSettings != null ? connectSettings : new ConnectSettings();
        this.clientType = clientType;
        this.userAgent = userAgent;
        this.lang = lang;
        this.context = context;

        // サーバ接続情報のチェック
        if (this.serverConfig.getCcsServerUrl() == null) {
            // Clearing serverConfig makes every later operation fail with 1001 instead of building
            // URLs from a null base.
            this.serverConfig = null;
            callback.error(new ErrorInfo(1000, "Invaid Server URL."));
            return;
        }

        LogUtil.init();
        LogUtil.i("initialize called");

        // On a repeated initialize the earlier thread is stopped; quitSafely lets messages already
        // due finish before its looper exits, and later operations post to the new thread.
        if (this.runQueueThread != null) {
            this.runQueueThread.quitSafely();
        }
        this.runQueueThread = new HandlerThread("libcms_run_queue");
        this.runQueueThread.start();

        // The token fetch is posted, so initialize returns at once and its callback fires later
        // from the worker thread.
        new Handler(this.runQueueThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // CCBトークンの取得
                getCCBToken(LibCCSImpl.this.context);
                // getCCBToken reports failure only by leaving ccbToken null.
                if(LibCCSImpl.this.ccbToken == null){
                    callbackError(1099,"get ccb token failed.", callback);
                    return;
                }
                // ここまで来たら初期化完了
                callback.success();
            }
        });
    }

    /**
     * Cancels whichever task is current at that moment. The multi-step operations check isCanceled
     * between steps and report 1003, so a cancel during the URL fetch keeps the download or upload
     * from starting.
     */
    @Override
    public void cancel() {
        LogUtil.i("cancel called");
        // 実行中タスクをキャンセルする
        if(currentTask != null){
            currentTask.cancel();
        }
    }

    /**
     * Fetches the service list for the configured language and hands it to the callback as a Map
     * built by LibCCSUtil.convertToMap.
     */
    @Override
    public void getServiceList(final GetServiceListCallback callback) {
        LogUtil.i("getServiceList called");

        if (this.serverConfig == null) {
            callback.error(new ErrorInfo(1001, "Not Initialized."));
            return;
        }
        final String url = this.serverConfig.getCcsServerUrl() + "/services?lang=" + this.lang;
        // 他に処理が行われていた場合エラーを返す
        if (currentTask != null) {
            callback.error(new ErrorInfo(1002, "Running..."));
            return;
        }

        new Handler(this.runQueueThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // サービスID一覧を取得する。

                // サーバ問い合わせ実行
                DataTask task = new DataTask();
                // Recorded before the request so that cancel() can reach the task during the call.
                currentTask = task;
                // The operation's callback serves directly as the progress listener, so progress
                // passes through unscaled.
                task.setProgressCallback(callback);
                JSONObject responseBody = null;
                try {
                    responseBody = task.get(url);
                    LogUtil.i("getServiceList success");
                    LogUtil.response("getServiceList.log", responseBody);
                } catch (TaskFailed e) {
                    LogUtil.i("getServiceList failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                } catch (CCBAuthRequired e){
                    // A 401 refreshes the token once, and the operation is posted again as a fresh
                    // call. That call passes the busy check because getCCBToken cleared
                    // currentTask, and it runs after this Runnable returns.
                    if (!refreshCCBToken()) {
                        callbackError(1099, "get ccb token failed.", callback);
                        return;
                    }
                    getServiceList(callback);
                    return;
                }

                Map<String, Object> result = LibCCSUtil.convertToMap(responseBody);

                // Both are cleared before success, so the callback may start the next operation
                // without getting 1002, and that operation gets its own token retry.
                currentTask = null;
                tokenRefreshed = false;
                callback.success(result);
            }
        });
    }

    /**
     * Asks the server for the user of one service; the response becomes a Map as in
     * getServiceList.
     */
    @Override
    public void getUserId(final String serviceId, final GetUserIdCallback callback) {
        LogUtil.i("getUserId called");
        // UserIdを取得する

        if (this.serverConfig == null) {
            callback.error(new ErrorInfo(1001, "Not Initialized..."));
            return;
        }
        final String url = this.serverConfig.getCcsServerUrl() + "/services/" + serviceId + "/user";
        // 他に処理が行われていた場合エラーを返す
        if (currentTask != null) {
            callback.error(new ErrorInfo(1002, "Running..."));
            return;
        }

        new Handler(this.runQueueThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // サーバ問い合わせ実行
                DataTask task = new DataTask();
                currentTask = task;
                task.setProgressCallback(callback);
                JSONObject responseBody = null;
                try {
                    responseBody = task.get(url);
                    LogUtil.i("getUserId success");
                } catch (TaskFailed e) {
                    LogUtil.i("getUserId failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                } catch (CCBAuthRequired e){
                    if (!refreshCCBToken()) {
                        callbackError(1099, "get ccb token failed.", callback);
                        return;
                    }
                    // Same single token retry as in getServiceList: the call is posted again with
                    // the same arguments.
                    getUserId(serviceId, callback);
                    return;
                }

                Map<String, Object> result = LibCCSUtil.convertToMap(responseBody);

                currentTask = null;
                tokenRefreshed = false;
                callback.success(result);
            }
        });
    }

    /**
     * Lists one page of entries under entryId, reporting the response as a Map.
     */
    @Override
    public void getContentsList(final String serviceId, final String entryId, final int page, final int count, final GetContentsListCallback callback) {
        LogUtil.i("getContentsList called");

        if (this.serverConfig == null) {
            callback.error(new ErrorInfo(1001, "Not Initialized."));
            return;
        }
        // For example, count 20, entryId e1 and page 2 give
        // ".../services/{serviceId}/list?count=20&entryId=e1&page=2".
        final String url = this.serverConfig.getCcsServerUrl() + "/services/" + serviceId + "/list?count=" + count + "&entryId=" + entryId + "&page=" + page;
        // 他に処理が行われていた場合エラーを返す
        if (currentTask != null) {
            callback.error(new ErrorInfo(1002, "Running..."));
            return;
        }

        new Handler(this.runQueueThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                DataTask task = new DataTask();
                currentTask = task;
                task.setProgressCallback(callback);
                JSONObject responseBody = null;
                try {
                    responseBody = task.get(url);
                    LogUtil.i("getContentsList success");
                    LogUtil.response("getContentsList.log", responseBody);
                } catch (TaskFailed e) {
                    LogUtil.i("getContentsList failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                } catch (CCBAuthRequired e){
                    if (!refreshCCBToken()) {
                        callbackError(1099, "get ccb token failed.", callback);
                        return;
                    }
                    getContentsList(serviceId, entryId, page, count, callback);
                    return;
                }

                Map<String, Object> result = LibCCSUtil.convertToMap(responseBody);
                
                currentTask = null;
                tokenRefreshed = false;
                callback.success(result);

            }
        });
    }

    /**
     * Runs two steps in one Runnable: a GET returns a download URL in its url field, then a
     * DownloadTask writes the content to outputPath. Progress is scaled so that the two steps
     * together fill 0 to 100.
     */
    @Override
    public void getContent(final String serviceId, final String entryId, final String outputPath, final GetContentCallback callback) {
        LogUtil.i("getContent called");

        if (this.serverConfig == null) {
            callback.error(new ErrorInfo(1001, "Not Initialized."));
            return;
        }
        final String url = this.serverConfig.getCcsServerUrl() + "/services/" + serviceId + "/file?entryId=" + entryId;
        // 他に処理が行われていた場合エラーを返す
        if (currentTask != null) {
            callback.error(new ErrorInfo(1002, "Running..."));
            return;
        }

        new Handler(this.runQueueThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // ダウンロードURL取得
                DataTask task = new DataTask();
                currentTask = task;
                // The URL step fills the first tenth: value 100 maps to 10, and 55 maps to 5
                // because the cast truncates 5.5.
                task.setProgressCallback(new ProgressCallback() {
                    @Override
                    public void progress(int value) {
                        // ダウンロードURL取得処理進捗は10%
                        callback.progress((int)(value * 0.1));
                    }
                });
                JSONObject responseBody = null;
                try {
                    responseBody = task.get(url, true);
                    LogUtil.i("getContent. get download url success");
                    LogUtil.response("getContentUrl.log", responseBody);
                } catch (TaskFailed e) {
                    LogUtil.i("getContent failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                } catch (CCBAuthRequired e){
                    if (!refreshCCBToken()) {
                        callbackError(1099, "get ccb token failed.", callback);
                        return;
                    }
                    // A 401 on the URL request posts the whole getContent again; no download has
                    // started yet.
                    getContent(serviceId, entryId, outputPath, callback);
                    return;
                }
                String downloadUrl = null;
                try {
                    // A missing url field ends the operation with 1099 and the parser's message.
                    downloadUrl = responseBody.getString("url");
                } catch (JSONException e) {
                    LogUtil.e("getContent json parse failed", e);
                    callbackError(1099, e.getMessage(), callback);
                    return;
                }

                // currentTask is still the URL task here, so this sees a cancel made during the
                // URL fetch and stops before any download begins.
                if (currentTask.isCanceled()) {
                    callbackError(1003, "Canceled.", callback);
                    return;
                }
                // ダウンロード実行
                DownloadTask downloadTask = new DownloadTask();
                currentTask = downloadTask;
                // Download value 50 becomes (int)45.0 + 10 = 55, and 100 becomes 100, continuing
                // from the 10 used by the URL step.
                downloadTask.setProgressCallback(new ProgressCallback() {
                    @Override
                    public void progress(int value) {
                        // コンテンツ本体のダウンロード進捗は、全体の%の内９０%になる（残り１０％はURL取得で使用した）
                        callback.progress((int)(value * 0.9) + 10);
                    }
                });

                try {
                    // Only TaskFailed is caught around the download, so this step never triggers a
                    // token refresh.
                    downloadTask.download(downloadUrl, outputPath);
                    LogUtil.i("getContent. download success");
                } catch (TaskFailed e) {
                    LogUtil.i("getContent failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                }

                // 終了
                currentTask = null;
                tokenRefreshed = false;
                callback.success();
            }
        });
    }

    /**
     * Posts a JSON body with name and entryId to the folder endpoint; success carries no data.
     */
    @Override
    public void makeFolder(final String serviceId, final String entryId, final String name, final MakFolderCallback callback) {
        LogUtil.i("makeFolder called");

        if (this.serverConfig == null) {
            callback.error(new ErrorInfo(1001, "Not Initialized."));
            return;
        }
        final String url = this.serverConfig.getCcsServerUrl() + "/services/" + serviceId + "/folder";
        // 他に処理が行われていた場合エラーを返す
        if (currentTask != null) {
            callback.error(new ErrorInfo(1002, "Running..."));
            return;
        }

        new Handler(this.runQueueThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject requestBody = null;

                // A JSONException while building the body ends the operation with code 1000 before
                // any request is made.
                try {
                    requestBody = new JSONObject();
                    requestBody.put("name", name);
                    requestBody.put("entryId", entryId);
                } catch (JSONException e) {
                    LogUtil.e("makeFolder json error", e);
                    callbackError(1000, e.getMessage(), callback);
                    return;
                }

                DataTask task = new DataTask();
                currentTask = task;
                task.setProgressCallback(callback);
                try {
                    task.post(url, requestBody);
                    LogUtil.i("makeFolder success");
                } catch (TaskFailed e) {
                    LogUtil.i("makeFolder failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                } catch (CCBAuthRequired e){
                    if (!refreshCCBToken()) {
                        callbackError(1099, "get ccb token failed.", callback);
                        return;
                    }
                    // After a token refresh the whole call is posted again and the body is
                    // rebuilt.
                    makeFolder(serviceId, entryId, name, callback);
                    return;
                }

                currentTask = null;
                tokenRefreshed = false;
                callback.success();
            }
        });
    }

    /**
     * Runs three steps: fetch an upload URL and a job id, upload the file at path to that URL,
     * then poll the job status. Progress is split 10, 80 and 10 across them.
     */
    @Override
    public void postContent(final String serviceId, final String entryId, final String name, final String path, final PostContentCallback callback) {
        LogUtil.i("postContent called");
        if (this.serverConfig == null) {
            callback.error(new ErrorInfo(1001, "Not Initialized."));
            return;
        }
        // 拡張子からMIMEタイプを取得する
        final String mimeType = LibCCSUtil.getMimeType(path);

        // name is percent-encoded with Uri.encode, so spaces or & in a file name stay inside the
        // fileName parameter.
        final String url = this.serverConfig.getCcsServerUrl() + "/services/" + serviceId + "/uploadurl?entryId=" + entryId + "&fileName=" + Uri.encode(name) + "&mimeType=" + mimeType;
        // 他に処理が行われていた場合エラーを返す
        if (currentTask != null) {
            callback.error(new ErrorInfo(1002, "Running..."));
            return;
        }

        new Handler(this.runQueueThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                // コンテンツアップロード用URL取得（手順（１））
                DataTask task = new DataTask();
                currentTask = task;
                task.setProgressCallback(new ProgressCallback() {
                    @Override
                    public void progress(int value) {
                        // コンテンツアップロード用URL取得の進捗は10%になる
                        callback.progress((int)(value * 0.1));
                    }
                });
                JSONObject responseBody = null;
                String uploadUrl = null;
                String jobId = null;
                try {
                    responseBody = task.get(url);
                    LogUtil.i("postContent. get upload url success");
                    LogUtil.response("postContentUrl.log", responseBody);
                } catch (TaskFailed e) {
                    LogUtil.i("postContent failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                } catch (CCBAuthRequired e){
                    if (!refreshCCBToken()) {
                        callbackError(1099, "get ccb token failed.", callback);
                        return;
                    }
                    // A 401 while asking for the upload URL posts the whole operation again;
                    // nothing has been uploaded at this point.
                    postContent(serviceId, entryId, name, path, callback);
                    return;
                }
                try {
                    // Both fields are required. If either is missing, the operation ends with 1099
                    // and the parser's message.
                    uploadUrl = responseBody.getString("url");
                    jobId = responseBody.getString("jobId");
                } catch (JSONException e) {
                    LogUtil.e("postContent json parse failed", e);
                    callbackError(1099, e.getMessage(), callback);
                    return;
                }
                // Stops before uploading if the URL task was cancelled.
                if (currentTask.isCanceled()) {
                    callbackError(1003, "Canceled.", callback);
                    return;
                }
                // コンテンツアップロード実行（手順（２））
                UploadTask uploadTask = new UploadTask();
                currentTask = uploadTask;
                // Upload value 100 maps to (int)80.0 + 10 = 90, so the status step starts where
                // the upload ends.
                uploadTask.setProgressCallback(new ProgressCallback() {
                    @Override
                    public void progress(int value) {
                        // コンテンツアップロードの進捗は80%になる
                        callback.progress((int)(value * 0.8) + 10);
                    }
                });
                try {
                    // Only TaskFailed is caught here, so the upload step never triggers a token
                    // refresh.
                    uploadTask.upload(uploadUrl, path);
                } catch (TaskFailed e) {
                    LogUtil.i("postContent failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                }
                // currentTask is now the upload task, so a cancel during the upload skips the
                // polling.
                if (currentTask.isCanceled()) {
                    callbackError(1003, "Canceled.", callback);
                    return;
                }
                // ステータスポーリング実行（手順（３））
                DataTask statusTask = new DataTask();
                currentTask = statusTask;
                statusTask.setProgressCallback(callback);
                // Status progress is mapped onto 90 to 100: value 50 gives 5 + 90 = 95.
                statusTask.setProgressCallback(new ProgressCallback() {
                    @Override
                    public void progress(int value) {
                        // ステータスチェックの進捗は10%になる
                        callback.progress((int)(value * 0.1) + 90);
                    }
                });
                // Built with the jobId returned by the first response.
                final String statusUrl = serverConfig.getCcsServerUrl() + "/services/" + serviceId + "/status?jobId=" + jobId;
                // After a new token only the polling is asked again; the file is not sent twice.
                while (true) {
                    try {
                        // A normal return from poolingStatus counts as a finished job and leaves
                        // the loop.
                        statusTask.poolingStatus(statusUrl);
                        LogUtil.i("postContent. pooling status success");
                        break;
                    } catch (TaskFailed e) {
                        LogUtil.i("postContent failed");
                        LogUtil.e("error=", e);
                        callbackError(e, callback);
                        return;
                    } catch (CCBAuthRequired e){
                        // The limit in refreshCCBToken keeps this loop finite: a second 401 within
                        // the same operation returns false and ends it with 1099.
                        if (!refreshCCBToken()) {
                            callbackError(1099, "get ccb token failed.", callback);
                            return;
                        }
                        // getCCBToken cleared currentTask. Setting it back lets cancel() reach the
                        // polling task and keeps new calls refused during the retry.
                        currentTask = statusTask;
                    }
                }

                currentTask = null;
                tokenRefreshed = false;
                callback.success();
            }
        });
    }

    /**
     * Sends DELETE to the service's token endpoint and passes the response, as a Map, to the
     * callback.
     */
    @Override
    public void logout(final String serviceId, final LogoutCallback callback) {
        LogUtil.i("logout called");
        if (this.serverConfig == null) {
            callback.error(new ErrorInfo(1001, "Not Initialized..."));
            return;
        }
        final String url = this.serverConfig.getCcsServerUrl() + "/services/" + serviceId + "/token";
        // 他に処理が行われていた場合エラーを返す
        if (currentTask != null) {
            callback.error(new ErrorInfo(1002, "Running..."));
            return;
        }

        new Handler(this.runQueueThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                DataTask task = new DataTask();
                currentTask = task;
                task.setProgressCallback(callback);
                JSONObject responseBody = null;
                try {
                    responseBody = task.delete(url);
                    LogUtil.i("logout success");
                } catch (TaskFailed e) {
                    LogUtil.i("logout failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                } catch (CCBAuthRequired e){
                    if (!refreshCCBToken()) {
                        callbackError(1099, "get ccb token failed.", callback);
                        return;
                    }
                    logout(serviceId, callback);
                    return;
                }

                Map<String, Object> result = LibCCSUtil.convertToMap(responseBody);

                currentTask = null;
                tokenRefreshed = false;
                callback.success(result);
            }
        });
    }

    /**
     * Ends an operation with the error info carried by the failure. Clearing both fields first
     * lets the next call pass the 1002 check and have its own token retry.
     */
    private void callbackError(TaskFailed taskFailed, ErrorCallback errorCallback){
        currentTask = null;
        tokenRefreshed = false;
        errorCallback.error(taskFailed.getErrorinfo());

    }

    /**
     * Ends an operation with a locally made ErrorInfo. The codes used in this class are 1000 for
     * the request body, 1003 for cancel, and 1099 for token or response parsing.
     */
    private void callbackError(int code, String message, ErrorCallback errorCallback){
        currentTask = null;
        tokenRefreshed = false;
        errorCallback.error(new ErrorInfo(code, message));

    }

    /**
     * Fetches the token again after a 401, once per operation: a second 401 in the same operation
     * returns false, so the operation ends with an error instead of asking again forever.
     */
    private boolean refreshCCBToken() {
        // On the second call within one operation, the flag is reset and false is returned, so the
        // caller reports 1099.
        if (tokenRefreshed) {
            tokenRefreshed = false;
            return false;
        }
        // Returns true after one fetch, whatever ccbToken ends up as. If the retried request meets
        // 401 again, it finds the flag set.
        getCCBToken(this.context);
        tokenRefreshed = true;
        return true;
    }

    /**
     * 認可コードを取得するためのサービス接続用URLを取得する
     * @param serviceId
     * @param appRedirectURL
     */
    @Override
    public void authorize(final String serviceId, String appRedirectURL, final AuthorizeCallback callback){
        LogUtil.i("authorize called");
        if(this.serverConfig == null){
            callback.error(new ErrorInfo(1001, "Not Initialized."));
            return;
        }
        final String url = this.serverConfig.getCcsServerUrl() + "/services/" + serviceId + "/authorize?lang=" + this.lang + "&callbackUrl=" + appRedirectURL;
        // 他に処理が行われていた場合エラーを返す
        if (currentTask != null) {
            callback.error(new ErrorInfo(1002, "Running..."));
            return;
        }

        new Handler(this.runQueueThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                RedirectTask task = new RedirectTask();
                currentTask = task;
                task.setProgressCallback(callback);
                String authorizeUrl = null;
                try {
                    authorizeUrl = task.getRedirectUrl(url);
                    LogUtil.i("authorize success");
                } catch (TaskFailed e) {
                    LogUtil.i("authorize failed");
                    LogUtil.e("error=", e);
                    callbackError(e, callback);
                    return;
                } catch (CCBAuthRequired e){
                    if (!refreshCCBToken()) {
                        callbackError(1099, "get ccb token failed.", callback);
                        return;
                    }
                    // The retry reposts authorize with the same arguments, after the single token
                    // refresh.
                    authorize(serviceId, appRedirectURL, callback);
                    return;
                }
                currentTask = null;
                tokenRefreshed = false;
                callback.success(authorizeUrl);
            }
        });
    }

    /**
     * CCBサーバからトークンを取得する
     * @param context
     */
    private void getCCBToken(Context context){
        // The task that met a 401 ends here, so the operation that asks again is not "Running...".
        currentTask = null;
        // The same provider object is passed to every SyncInitializer and registration call in
        // this fetch.
        ServiceProvider provider = new ServiceProvider(4);

        // ユーザ認証サーバ接続設定
        ConnectionSettings connectionSettings = new ConnectionSettings();
        // The registration and token server URLs are set only when non-empty; otherwise those
        // fields keep whatever ConnectionSettings starts with.
        if(this.serverConfig.getCcbAuthRegistrationServerUrl() != null 
            && this.serverConfig.getCcbAuthRegistrationServerUrl().length() > 0){
            connectionSettings.registrationServer = this.serverConfig.getCcbAuthRegistrationServerUrl();
        }
        if(this.serverConfig.getCcbAuthTokenServerUrl() != null 
            && this.serverConfig.getCcbAuthTokenServerUrl().length() > 0){
            connectionSettings.tokenServer = this.serverConfig.getCcbAuthTokenServerUrl();
        }
        connectionSettings.conTimeout = this.connectSettings.getConnectionTimeout();
        connectionSettings.USER_AGENT = getUserAgent();
        
        // Stored in the DeviceCredentialStore singleton, and stored again before the registration
        // and before the second initialize below.
        DeviceCredentialStore.getInstance().setConnectionSettings(connectionSettings);

        // デバイス認証を取得する
        CredentialResult credentialResult = SyncInitializer.initialize(CCB_SCOPE, context, provider);

        // On code 0 the access token is taken and registration is skipped.
        if (credentialResult.code == 0) {
            // OK

            // CCBトークンを取得する
            this.ccbToken = credentialResult.accessToken;
            return;
        }

        // デバイス初期化＆認証の取得を行う
        DeviceCredentialStore.getInstance().setConnectionSettings(connectionSettings);

        // デバイスの初期登録
        ClientRegistration registration = new ClientRegistration();
        // The fields first get empty defaults and are then set to the library's values below; the
        // redirect list ends up holding one empty string.
        registration.clientName = "";
        registration.clientDescription = "";
        registration.scopes = new String[] {};
        registration.redirectUris = new String[] {};
        registration.kind = ClientKind.DEFAULT;

        registration.clientType = clientType;
        registration.clientName = CCB_CLIENT_NAME;
        registration.clientDescription = CCB_CLIENT_DESC;
        registration.scopes = CCB_SCOPE;
        registration.redirectUris = new String[] {""};

        app.core.ErrorInfo registrationResult = null;
        // Registration runs while holding SyncInitializer.lock, so it does not overlap other code
        // holding that lock.
        synchronized (SyncInitializer.lock) {
            AppLog.debug("start");
            registrationResult = ResourceHelper.executeRequest(registration, context, provider);

            AppLog.debug(registrationResult.code);
            AppLog.debug(registrationResult.detailCode);
            AppLog.debug(registrationResult.message);
        }

        // デバイス登録
        if (registrationResult.code != 0) {
            LogUtil.d("registerDevice error" + registrationResult.message + "," + registrationResult.detail);
            this.ccbToken = null;
            return;
        }

        // デバイス初期化
        DeviceCredentialStore.getInstance().setConnectionSettings(connectionSettings);

        // After a successful registration the token is requested a second time; a non-zero code
        // again leaves ccbToken null.
        credentialResult = SyncInitializer.initialize(CCB_SCOPE, context, provider);
        if (credentialResult.code != 0) {
            LogUtil.d("getAccessToken error" + credentialResult.code);
            this.ccbToken =null;
            return;
        }

        this.ccbToken = credentialResult.accessToken;
    }

    /**
     * ユーザエージェントを返す
     */
    public String getUserAgent() {
        // The same value is copied into ConnectionSettings.USER_AGENT on each token fetch.
        return userAgent;
    }

    /**
     * Returns the last token fetched: null before the first fetch finishes, or after a failed one.
     */
    public String getCCBToken() {
        return this.ccbToken;
    }

    /**
     * Null until initialize runs; afterwards it holds the given settings or a default instance.
     */
    public ConnectSettings getConnectSettings(){
        return this.connectSettings;
    }
}
