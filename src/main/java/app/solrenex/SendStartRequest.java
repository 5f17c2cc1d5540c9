package app.solrenex;

import arc.network.FenvoriaCommandUtil;
import app.http.HttpRequestOperation;
import app.job.dialog.JobCallbackHub;
import app.print.model2.PrintJob;
import job.command.SendStartCommand;
import jobrest.FenvoriaJobHandler;
import network.NetworkRequest2;
import util.CombinatoricsUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.URLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the "startJob" command for the job; the job number in the reply becomes the job's.
 */
public final class SendStartRequest extends NetworkRequest2 {
    @Nullable
    public SendStartListener listener;
    public String errorDetail;
    public int statusCode = 999;
    public final PrintJob job;

    public interface SendStartListener {
    }

    public SendStartRequest(@NonNull String address, @NonNull PrintJob job) {
        super(address.concat("/elf/fenvoria/v1/command"));
        this.job = job;
    }

    @Override
    public final void handleResponse(@Nullable InputStream inputStream, int code) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + code);
        this.statusCode = code;
        String body = HttpRequestOperation.readStream(inputStream);
        if (body == null) {
            this.errorDetail = "nullPointerExceptionOccurred";
            return;
        }
        try {
            if (code == 200) {
                JSONObject replyParam = new JSONObject(body).getJSONArray("reply").getJSONObject(1)
                        .getJSONArray("replyParam").getJSONObject(0);
                if (!replyParam.getString("commandResult").equals("success")) {
                    this.errorDetail = "commandFailure";
                } else {
                    this.job.jobNumber = replyParam.getString("jobID");
                }
            } else if (code == 401) {
                this.errorDetail = new JSONObject(body).getString("error_reason");
            } else if (code == 403) {
                this.errorDetail = "unauthorizedJobType";
            } else if (code == 404) {
                this.errorDetail = "connectionError";
            } else {
                this.errorDetail = "unexpectedError";
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "analyzeResponseData", e.getMessage());
            this.errorDetail = "analyzeResponseFailed";
        }
    }

    @Override
    public final void prepareRequest() {
        openPostConnection();
        URLConnection urlConnection = this.connection;
        if (urlConnection != null) {
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Authorization", "Bearer " + this.job.deviceAddress);
            urlConnection.setRequestProperty("Content-Type", "application/json");
        }
    }

    @Nullable
    @Override
    public final String getRequestBody() {
        try {
            JSONObject jobObject = new JSONObject();
            jobObject.put("jobID", this.job.jobNumber);
            JSONArray jobArray = new JSONArray();
            jobArray.put(jobObject);
            return FenvoriaCommandUtil.buildCommand("startJob", jobArray).toString();
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "createRequestData", e.getMessage());
            return null;
        }
    }

    @Override
    public final void run() {
        super.run();
        if (this.throwable != null) {
            this.errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(this.throwable);
        }
        if (this.listener == null) {
            return;
        }
        // The listener must be a JobCallbackHub, or the cast throws.
        FenvoriaJobHandler handler = ((JobCallbackHub) this.listener).startTask;
        if (handler == null) {
            return;
        }
        if (this.errorDetail == null) {
            handler.sink.onSuccess(new SendStartCommand(true, this.job, null));
        } else {
            handler.sendFailure(this.errorDetail, this.job);
        }
    }
}
