package app.solrenex;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.net.URLConnection;

import app.http.HttpRequestOperation;
import app.job.dialog.TaskCallbackHub;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import network.NetworkRequest2;
import job.command.PerformJobCommand;
import jobrest.ReinsPerformHandler;
import util.CombinatoricsUtils;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the reins service to execute the job's solrenex and reports the outcome through a
 * TaskCallbackHub listener.
 */
public final class SolreNexProgressRequest extends NetworkRequest2 {

    public interface Listener {
    }

    public int statusCode = 999;

    public String errorDetail;

    public final PrintJob job;

    public Listener listener;

    public SolreNexProgressRequest(@NonNull String address, @NonNull PrintJob data) {
        super(address + "/reins/v1/solrenex/" + data.label);
        job = data;
    }

    @Override
    public final void analyzeResponse(InputStream in, int statusCode) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + statusCode);
        String json = HttpRequestOperation.readStream(in);
        if (json == null) {
            errorDetail = "nullPointerExceptionOccurred";
            return;
        }
        if (statusCode == 404) {
            errorState = 1;
            errorDetail = "NotFound";
        } else if (statusCode / 100 != 2) {
            errorState = 1;
            try {
                errorDetail = new JSONObject(new JSONObject(json).getString("error")).getString("detail");
            } catch (JSONException e) {
                CNMLACmnLog.outObjectError(this, "analyzeResponseData", e.getMessage());
                errorDetail = "analyzeResponseFailed";
            }
        }
        this.statusCode = statusCode;
    }

    @Override
    public final void prepareConnection() {
        initConnection();
        URLConnection con = connection;
        if (con != null) {
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-API-Version", "1.1.0");
        }
    }

    @Override
    public final String createRequestData() {
        // {"status":{"main":"Execution"}}
        try {
            JSONObject statusObject = new JSONObject();
            statusObject.put("main", "Execution");
            JSONObject headObject = new JSONObject();
            headObject.put("status", statusObject);
            return headObject.toString();
        } catch (JSONException e) {
            CNMLACmnLog.out(e);
            return null;
        }
    }

    @Override
    public final void run() {
        super.run();
        if (error != null) {
            errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(error);
        }
        Listener currentListener = listener;
        if (currentListener == null) {
            return;
        }
        // The listener must be a TaskCallbackHub, or this cast throws.
        ReinsPerformHandler handler = ((TaskCallbackHub) currentListener).performTask;
        if (handler == null) {
            return;
        }
        // Only 202 counts as success; a failure resets the job and stops its polling, as a failed
        // enqueue does.
        if (statusCode == 202) {
            handler.sink.onSuccess(new PerformJobCommand(true, job, errorDetail));
        } else {
            job.status = JobState.NONE;
            handler.sender.stopPolling(job);
            handler.sink.onSuccess(new PerformJobCommand(false, job, errorDetail));
        }
    }
}
