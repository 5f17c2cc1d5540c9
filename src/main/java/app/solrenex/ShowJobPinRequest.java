/*
 * Builds and sends the showJobPin command for one print job and reports the outcome.
 * prepareConnection, createRequestData and analyzeResponse override hooks of NetworkRequest2. run
 * calls super.run, folds any stored error into errorDetail, and then notifies the listener's
 * handler. A 200 reply whose commandResult is success marks the job as having settings. Other
 * replies and parse failures leave a text key in errorDetail.
 */
package app.solrenex;

import arc.network.FenvoriaCommandUtil;
import app.http.HttpRequestOperation;
import app.job.dialog.JobCallbackHub;
import app.print.model2.PrintJob;
import network.NetworkRequest2;
import job.command.ShowJobPinCommand;
import jobrest.FenvoriaStatusHandler;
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
 * Sends the "showJobPin" Fenvoria command for one job. A null errorDetail after run() means success.
 */
public final class ShowJobPinRequest extends NetworkRequest2 {

    /**
     * Holds 999 until analyzeResponse records the HTTP status. Here it is only logged and does not
     * pick the outcome.
     */
    public int statusCode = 999;

    /**
     * Error detail of the last request
     */
    public String errorDetail;

    /**
     * The job the PIN is requested for. Its deviceAddress goes into the Authorization header, and
     * hasSettings is set on success.
     */
    public final PrintJob jobData;

    /**
     * Must be a JobCallbackHub when set, because run casts it to reach the handler. When null, run
     * reports nothing.
     */
    @Nullable
    public Listener listener;

    public ShowJobPinRequest(@NonNull String address, @NonNull PrintJob data) {
        // The fixed command path is appended to the address the caller passes.
        super(address.concat("/elf/fenvoria/v1/command"));
        jobData = data;
    }

    @Override
    public final void analyzeResponse(@Nullable InputStream in, int statusCode) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + statusCode);
        // The status is stored before the body is read, so it is kept even when the body turns out
        // null.
        this.statusCode = statusCode;

        String json = HttpRequestOperation.readStream(in);
        if(json == null) {
            errorDetail = "nullPointerExceptionOccurred";
            return;
        }

        switch(statusCode) {
            case 200:
                try {
                    // A JSONException from parsing or a missing key replaces errorDetail with
                    // analyzeResponseFailed.
                    parseResponse(json);
                } catch(JSONException e) {
                    CNMLACmnLog.outObjectError(this, "analyzeResponseData", e.getMessage());
                    errorDetail = "analyzeResponseFailed";
                }
                break;
            case 401:
                try {
                    try {
                        // A 401 body must carry an error_reason string, which becomes errorDetail.
                        // The inner catch logs and rethrows, so the outer catch sets
                        // analyzeResponseFailed.
                        errorDetail = new JSONObject(json).getString("error_reason");
                    } catch(JSONException e) {
                        CNMLACmnLog.outObjectError(this, "jsonParse", e.getMessage());
                        throw e;
                    }
                } catch(JSONException e) {
                    CNMLACmnLog.outObjectError(this, "analyzeResponseData", e.getMessage());
                    errorDetail = "analyzeResponseFailed";
                }
                break;
            case 403:
                errorDetail = "unauthorizedJobType";
                break;
            case 404:
                errorDetail = "connectionError";
                break;
            default:
                errorDetail = "unexpectedError";
                break;
        }
    }

    @Override
    public final void prepareConnection() {
        // initConnection runs first so that connection exists. If it is still null, no headers are
        // set.
        initConnection();

        URLConnection con = connection;
        if(con != null) {
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Authorization", "Bearer " + jobData.deviceAddress);
            con.setRequestProperty("Content-Type", "application/json");
        }
    }

    @Override
    public final String createRequestData() {
        JSONObject requestObject = new JSONObject();

        String sendData;
        try {
            JSONObject paramObject = new JSONObject();


            // The command carries a single empty parameter object wrapped in an array.
            JSONArray requestParam = new JSONArray();
            requestParam.put(paramObject);

            requestObject = FenvoriaCommandUtil.createCommand("showJobPin", requestParam);
            CNMLACmnLog.outObjectInfo(3, this, "createRequestData", "createdJsonObject = " + requestObject);

        } catch(Exception e) {
            CNMLACmnLog.outObjectError(this, "createRequestData", e.getMessage());
            // Returning null signals that no request body could be built.
            return null;
        }

        sendData = requestObject.toString();
        return sendData;
    }

    public final void parseResponse(@Nullable String json) throws JSONException {
        JSONObject rootObject;
        JSONArray replyRootArray;
        JSONObject replyObject;
        JSONArray replyParamArray;
        JSONObject replyParamObject;
        String commandResult;

        try {
            rootObject = new JSONObject(json);
            CNMLACmnLog.outObjectInfo(3, this, "jsonParse", "rootObject = " + rootObject);

            replyRootArray = rootObject.getJSONArray("reply");
            // Reads reply[1].replyParam[0].commandResult. Any missing element throws a
            // JSONException, which is logged and passed on to analyzeResponse.
            replyObject = replyRootArray.getJSONObject(1);
            replyParamArray = replyObject.getJSONArray("replyParam");
            replyParamObject = replyParamArray.getJSONObject(0);

            commandResult = replyParamObject.getString("commandResult");
            // Any commandResult other than success records commandFailure; only success sets
            // hasSettings on the job.
            if(!commandResult.equals("success")) {
                errorDetail = "commandFailure";
            } else {
                jobData.hasSettings = true;
            }
        } catch(JSONException e) {
            CNMLACmnLog.out(e);
            throw e;
        }
    }

    /**
     * @see NetworkRequest2#run()
     */
    @Override
    public final void run() {
        super.run();
        if(error != null) {
            // A stored error overrides whatever analyzeResponse wrote, mapped to an error key.
            errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(error);
        }

        if(listener != null) {
            CNMLACmnLog.outObjectInfo(3, this, "appolonShowJobPinOperationFinishNotify", "StatusCode = " + statusCode + ", ErrorDetail = " + errorDetail);
            Listener currentListener = listener;
            String detail = errorDetail;
            FenvoriaStatusHandler handler = ((JobCallbackHub) currentListener).handler;
            if(handler != null) {
                PrintJob job = jobData;
                // A null detail is the only success test here; statusCode is not checked.
                if(detail == null) {
                    ShowJobPinCommand command = new ShowJobPinCommand(true, job, null);
                    handler.sink.onSuccess(command);
                } else {
                    handler.sendFailure(detail, job);
                }
            }
        }
    }

    public interface Listener {
    }
}
