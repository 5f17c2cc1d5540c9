/*
 * Asks a device to cancel one job by POSTing a "cancelJob" command, built around the job's
 * jobNumber, to the address plus the command path. The deviceAddress of the job is sent as the
 * bearer value. The overridden hooks prepare the connection, build the JSON body and turn the HTTP
 * reply into statusCode and errorDetail. run() reads those after super.run() returns. A null
 * errorDetail means success, and any string is an error key. The outcome then goes to the authTask
 * of the callback, which is cast to JobCallbackHub.
 */
package app.solrenex;

import arc.network.FenvoriaCommandUtil;
import app.print.model2.PrintJob;
import app.job.dialog.JobCallbackHub;
import app.http.HttpRequestOperation;
import job.command.CancelFenvoriaJobCommand;
import jobrest.FenvoriaSendOperation;
import util.CombinatoricsUtils;
import network.NetworkRequest2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.URLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CancelFenvoriaJobRequest extends NetworkRequest2 {
    @Nullable
    public CancelFenvoriaJobListener callback;
    /**
     * Stays null on success. It is filled by handleResponse, or in run() from a thrown exception.
     */
    public String errorDetail;
    /**
     * Holds 999 until handleResponse stores the real HTTP code.
     */
    public int statusCode = 999;
    public final PrintJob request;

    public interface CancelFenvoriaJobListener {
    }

    public CancelFenvoriaJobRequest(@NonNull String address, @NonNull PrintJob printServiceJobRequest) {
        // The job is kept for the bearer header, the jobID in the body and the result passed to
        // the callback.
        super(address.concat("/elf/fenvoria/v1/command"));
        this.request = printServiceJobRequest;
    }

    @Override
    public final void handleResponse(@Nullable InputStream inputStream, int code) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + code);
        this.statusCode = code;
        String body = HttpRequestOperation.readStream(inputStream);
        // A null body fails the request whatever the status, so even a 200 with no readable body
        // ends as nullPointerExceptionOccurred.
        if (body == null) {
            this.errorDetail = "nullPointerExceptionOccurred";
            return;
        }
        try {
            // Only 200 parses a reply. A 401 takes the server's error_reason, 403 maps to
            // unauthorizedJobType and 404 to connectionError. Any other code, including other 2xx
            // codes, maps to unexpectedError.
            if (code == 200) {
                parseCommandReply(body);
            } else if (code == 401) {
                try {
                    this.errorDetail = new JSONObject(body).getString("error_reason");
                } catch (JSONException e) {
                    CNMLACmnLog.outObjectError(this, "jsonParse", e.getMessage());
                    // The exception is rethrown so the outer catch replaces any partial result
                    // with analyzeResponseFailed.
                    throw e;
                }
            } else if (code == 403) {
                this.errorDetail = "unauthorizedJobType";
            } else if (code != 404) {
                this.errorDetail = "unexpectedError";
            } else {
                this.errorDetail = "connectionError";
            }
        } catch (JSONException e2) {
            CNMLACmnLog.outObjectError(this, "analyzeResponseData", e2.getMessage());
            this.errorDetail = "analyzeResponseFailed";
        }
    }

    @Override
    public final void prepareRequest() {
        openPostConnection();
        URLConnection urlConnection = this.connection;
        // If the connection could not be opened, no headers are set.
        if (urlConnection != null) {
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Authorization", "Bearer " + this.request.deviceAddress);
            urlConnection.setRequestProperty("Content-Type", "application/json");
        }
    }

    @Nullable
    @Override
    public final String getRequestBody() {
        JSONObject requestObject;
        try {
            JSONObject jobObject = new JSONObject();
            // The body is one job object with its jobID, placed in a one-element array and wrapped
            // by buildCommand under "cancelJob". Any exception yields a null body.
            jobObject.put("jobID", this.request.jobNumber);
            JSONArray jobArray = new JSONArray();
            jobArray.put(jobObject);
            JSONObject commandObject = FenvoriaCommandUtil.buildCommand("cancelJob", jobArray);
            CNMLACmnLog.outObjectInfo(3, this, "createRequestData", "createdJsonObject = " + commandObject);
            requestObject = commandObject;
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "createRequestData", e.getMessage());
            requestObject = null;
        }
        String requestBody = null;
        if (requestObject != null) {
            requestBody = requestObject.toString();
        }
        return requestBody;
    }

    public final void parseCommandReply(@Nullable String body) throws JSONException {
        try {
            JSONObject rootObject = new JSONObject(body);
            CNMLACmnLog.outObjectInfo(3, this, "jsonParse", "rootObject = " + rootObject);
            // The code reads reply[1].replyParam[0].commandResult. Any value other than "success"
            // becomes commandFailure. A missing key or a too-short array throws JSONException,
            // which handleResponse turns into analyzeResponseFailed.
            if (!rootObject.getJSONArray("reply").getJSONObject(1).getJSONArray("replyParam").getJSONObject(0).getString("commandResult").equals("success")) {
                this.errorDetail = "commandFailure";
            }
        } catch (JSONException e) {
            CNMLACmnLog.out(e);
            throw e;
        }
    }

    @Override
    public final void run() {
        super.run();
        // A transport exception overrides whatever handleResponse stored.
        if (this.throwable != null) {
            this.errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(this.throwable);
        }
        if (this.callback != null) {
            CNMLACmnLog.outObjectInfo(3, this, "appolonCancelFenvoriaJobOperationFinishNotify", "StatusCode = " + this.statusCode + ", ErrorDetail = " + this.errorDetail);
            // The callback must be a JobCallbackHub, or the cast throws ClassCastException. If
            // authTask is null, nobody is notified.
            FenvoriaSendOperation fenvoriaSendOperation = ((JobCallbackHub) this.callback).authTask;
            if (fenvoriaSendOperation != null) {
                PrintJob printServiceJobRequest = this.request;
                // On success the sink receives a CancelFenvoriaJobCommand flagged true. Otherwise
                // sendFailure receives the error key and the job.
                if (this.errorDetail == null) {
                    fenvoriaSendOperation.sink.onSuccess(new CancelFenvoriaJobCommand(true, printServiceJobRequest, null));
                } else {
                    fenvoriaSendOperation.sendFailure(this.errorDetail, printServiceJobRequest);
                }
            }
        }
    }
}
