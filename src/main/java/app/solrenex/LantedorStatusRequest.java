/*
 * Asks the server for the state of a job created earlier, identified by the label embedded in the
 * URL. analyzeResponseData stores the status code, parses a 2xx body's top-level main, sub and
 * optional detail into jobStatus, and otherwise records NotFound or the server's error detail. run
 * reports through the status task's sender. A 200 with a parsed state updates jobRequest.device
 * and may stop polling; anything else resets jobRequest.status to NONE and reports failure.
 */
package app.solrenex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkRequest2;
import io.StreamUtils;
import app.state.CaptureState;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import app.job.dialog.TaskCallbackHub;
import jobrest.ReinsStatusOperation;
import app.job.JobStatusListener;
import job.command.GetSolrenexStatusCommand;
import util.CombinatoricsUtils;

/**
 * ジョブリインジョブ状態問合せリクエスト
 */
public final class LantedorStatusRequest extends NetworkRequest2 {

    /**
     * @name メンバ変数
     * @{
     */

    /**
     * ジョブリクエスト情報を保持
     */
    @NonNull
    public final PrintJob jobRequest;

    /**
     * エラーメッセージを保持
     */
    public String errorMessage;

    /**
     * 既定のタスクコールバックインタフェース
     */
    @Nullable
    public StatusListener callback;

    /**
     * HTTPレスポンスステータスコードを保持
     */
    public int statusCode;

    /**
     * 状態情報を保持する
     */
    public CaptureState jobStatus;

    /**
     * @}
     * @name コンストラクタ
     * @{
     */
    /**
     * コンストラクタ
     *
     * @param url URL(サーバURL)
     * @param request ジョブリクエスト情報
     */
    public LantedorStatusRequest(@NonNull String url, @NonNull PrintJob request) {
        // URLは[サーバURL]/reins/v1/solrenex/[jobID]/statusを設定する
        super(url + "/reins/v1/solrenex/" + request.label + "/status");

        // The URL above embeds request.label, so it must already hold the id returned at creation.
        // CreateLantedorRequest.run sets it.
        this.statusCode = 999;
        // Stays null unless a 2xx body parses; run uses this to tell success from failure.
        this.jobStatus = null;
        this.jobRequest = request;
    }   /* @} */

    // 状態問合せ結果の通知先インタフェース
    public interface StatusListener {
    }

    /**
     * {@inheritDoc}
     * ジョブリインジョブ状態問合せ結果を解析する
     * <br> [Override]
     */
    @Override
    public final void analyzeResponseData(@Nullable InputStream inputStream, int statusCode) {
        boolean isOk = false;
        // Recorded first, so even an unreadable body leaves the real code for run.
        this.statusCode = statusCode;
        String inptuStreamString = StreamUtils.readString(inputStream);

        if (null == inptuStreamString) {
            this.errorMessage = "nullPointerExceptionOccurred";
            return;
        }

        try {
            // A 404 is handled without parsing the body; errorState is the inherited flag.
            if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                errorState = 1;
                this.errorMessage = "NotFound";
            } else {
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_RESET:
                    case HttpURLConnection.HTTP_PARTIAL:
                        isOk = true;
                        break;
                    default:
                        break;
                }
                if (isOk) {
                    try {
                        JSONObject rootObject = new JSONObject(inptuStreamString);

                        // Unlike the creation response, main, sub and detail sit at the top level
                        // of the body rather than inside a status string.
                        String maintext = rootObject.getString("main");
                        String subtext = rootObject.getString("sub");
                        String detailtxt = null;
                        try {
                            detailtxt = rootObject.getString("detail");
                        } catch (JSONException e) {
                            // detailは無い場合がある
                        }
                        this.jobStatus= new CaptureState(maintext, subtext, detailtxt);

                    } catch (JSONException e) {
                        CNMLACmnLog.out(e);
                        throw e;
                    }
                } else {
                    // Other codes carry the detail inside a JSON string under error, which is
                    // parsed twice, as in the creation request.
                    errorState = 1;
                    try {
                        JSONObject rootObject = new JSONObject(inptuStreamString);
                        String errorString = rootObject.getString("error");
                        JSONObject errorObject = new JSONObject(errorString);
                        this.errorMessage = errorObject.getString("detail");
                    } catch (JSONException e) {
                        CNMLACmnLog.outObjectError(LantedorStatusRequest.this, "jsonParse", e.getMessage());
                        throw e;
                    }
                }
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(LantedorStatusRequest.this, "analyzeResponseData", e.getMessage());
            this.errorMessage = "analyzeResponseFailed";
        }
    }

    /**
     * {@inheritDoc}
     * HTTPリクエストヘッダを設定する
     * <br> [Override]
     */
    @Override
    public final void setRequestHeaders() {
        // HTTP通信設定
        // 通信処理共通設定(super)
        configure(true);
        // HTTPリクエストヘッダ設定
        if (null != this.connection) {
            this.connection.setRequestProperty("Connection", "close");
            this.connection.setRequestProperty("Content-Type", "application/json");
            this.connection.setRequestProperty("X-API-Version", "1.1.0");
        }
    }

    /**
     * JSONパラメータを作成する
     *
     * @return null
     */
    @Override
    public final String createRequestBody() {
        return null;
    }

    /**
     * 設定されたコールバックへ状態問合せ結果を通知する
     *
     * <br> [Override]
     */
    @Override
    public final void run() {
        super.run();

        if (null != this.error) {
            this.errorMessage = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(error);
        }
        if (null == this.callback) {
            return;
        }
        int code = this.statusCode;
        CaptureState status = this.jobStatus;
        String errorMessage = this.errorMessage;

        // 取得成功した場合、問い合わせ終了を通知する
        final ReinsStatusOperation conn = ((TaskCallbackHub) this.callback).statusTask;
        // Without a status task nothing is reported and stopPolling is never called.
        if (conn == null) {
            return;
        }
        PrintJob jobRequest = this.jobRequest;
        final JobStatusListener sender = conn.sender;

        // Only a 200 with a parsed state counts as success; a 201 to 206 that parsed still takes
        // the failure branch.
        if (code == HttpURLConnection.HTTP_OK && status != null) {
            // 状態情報の取得に成功
            jobRequest.device = status;
            // 問い合わせ結果を通知する(成功)
            GetSolrenexStatusCommand result = new GetSolrenexStatusCommand(true, jobRequest, errorMessage);

            // The state is delivered before stopPolling is called, so the final status still
            // reaches the sender.
            sender.onSuccess(result);

            final String execution = status.executionState;
            // Stops on Done, on InProgress with AppExecuting, or on Logining with PostLoginProcess
            // and WindowInterrupted. Any other combination does not call stopPolling.
            if (execution.equals("Done") ||
                    (execution.equals("InProgress") && status.originalState.equals("AppExecuting")) ||
                    (execution.equals("Logining") && status.originalState.equals("PostLoginProcess")
                            && status.accessState.equals("WindowInterrupted"))) {
                // 最終状態の場合、ステータス取得終了とする
                sender.stopPolling(jobRequest);
            }
        } else {
            // Failure clears the job state to NONE but leaves device as set by the last successful
            // query.
            jobRequest.status = JobState.NONE;

            // 問い合わせ結果を通知する(失敗)
            GetSolrenexStatusCommand result = new GetSolrenexStatusCommand(false, jobRequest, errorMessage);
            sender.onSuccess(result);
        }
    }
}
