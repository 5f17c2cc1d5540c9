/*
 * Ends a job's session by sending DELETE, with no body and a fixed X-API-Version header, to the
 * address plus "/reins/v1/solrenex/" and the job's label. handleResponse sets resultCode and
 * errorDetail from the reply and stores statusCode. run() reads those after super.run(). It then
 * resets the job and reports to the reinsHandler of the callback, which is cast to
 * TaskCallbackHub. Only a 204 status counts as success. That path also clears the label and logs
 * the job out through the handler's MobileLoginService.
 */
package app.solrenex;

import app.print.model2.JobState;
import app.print.model2.PrintJob;
import app.mobilelogin.MobileLoginService;
import app.job.dialog.TaskCallbackHub;
import app.http.HttpRequestOperation;
import job.command.EndLantedorWithCancelCommand;
import jobrest.ReinsFinishingHandler;
import util.CombinatoricsUtils;
import network.NetworkRequest2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.URLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReinsJobRequest extends NetworkRequest2 {
    @Nullable
    public ReinsJobListener callback;
    @Nullable
    public String errorDetail = null;
    /**
     * Holds 999 until handleResponse stores the code. This is also what remains when the body is
     * null, because that path returns before the store.
     */
    public int statusCode = 999;
    /**
     * Stays 0 for 200 to 206 and becomes 1 for any other code.
     */
    public int resultCode;
    @NonNull
    public final PrintJob jobRequest;

    public interface ReinsJobListener {
    }

    public ReinsJobRequest(@NonNull String address, @NonNull PrintJob job) {
        // The label is concatenated into the path as it is at construction time.
        super(address + "/reins/v1/solrenex/" + job.label);
        this.jobRequest = job;
    }

    @Override
    public final void handleResponse(@Nullable InputStream responseStream, int code) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + code);
        String body = HttpRequestOperation.readStream(responseStream);
        if (body == null) {
            errorDetail = "nullPointerExceptionOccurred";
            return;
        }
        try {
            switch (code) {
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                    break;

                // 404 skips body parsing. Every other non-2xx code expects an error body.
                case 404:
                    resultCode = 1;
                    errorDetail = "NotFound";
                    break;
                default:
                    resultCode = 1;
                    parseErrorDetail(body);
                    break;
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "analyzeResponseData", e.getMessage());
            this.errorDetail = "analyzeResponseFailed";
        }
        // The code is stored after the switch, even when parsing failed.
        this.statusCode = code;
    }

    @Nullable
    @Override
    public final String getRequestBody() {
        return null;
    }

    public final void parseErrorDetail(String body) throws JSONException {
        try {
            // The "error" value is read as a string that itself holds JSON, so it is parsed a
            // second time to reach "detail".
            errorDetail = new JSONObject(new JSONObject(body).getString("error")).getString("detail");
        } catch (JSONException e) {
            String errorMsg = e.getMessage();
            CNMLACmnLog.outObjectError(this ,"jsonParse" , errorMsg);
            errorDetail = "ExceptionOccuered";
            // The rethrow makes handleResponse overwrite ExceptionOccuered with
            // analyzeResponseFailed.
            throw e;
        }
    }

    @Override
    public final void prepareRequest() {
        openDeleteConnection();
        URLConnection connection = this.connection;
        if (connection != null) {
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Version", "1.1.0");
        }
    }

    @Override
    public final void run() {
        super.run();
        if (throwable != null) {
            // A transport exception overrides whatever handleResponse stored.
            errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(throwable);
        }
        if (callback != null) {
            int code = this.statusCode;
            String detail = this.errorDetail;
            ReinsFinishingHandler reinsFinishingHandler = ((TaskCallbackHub) callback).reinsHandler;
            if (reinsFinishingHandler != null) {
                PrintJob jobRequest = this.jobRequest;
                // Only 204 is treated as success. A 200 also leaves errorDetail null, yet it takes
                // the lower path, reports false and keeps the label.
                if (code == 204) {
                    jobRequest.status = JobState.NONE;
                    jobRequest.label = null;
                    MobileLoginService mobileLoginService = reinsFinishingHandler.receiver;
                    mobileLoginService.logout(jobRequest);
                    reinsFinishingHandler.sink.onSuccess(new EndLantedorWithCancelCommand(true, jobRequest, detail));
                    return;
                }
                // Every path that reaches the handler sets the status to NONE.
                jobRequest.status = JobState.NONE;
                reinsFinishingHandler.sink.onSuccess(new EndLantedorWithCancelCommand(false, jobRequest, detail));
            }
        }
    }
}
