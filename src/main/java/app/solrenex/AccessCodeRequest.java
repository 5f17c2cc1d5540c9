package app.solrenex;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.net.URLConnection;

import app.http.HttpRequestOperation;
import app.job.dialog.TaskCallbackHub;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import network.NetworkRequest2;
import job.command.SendAccessCodeCommand;
import jobrest.ReinsJobHolder;
import util.CombinatoricsUtils;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the access code that the job waits for to the reins service and reports the outcome
 * through a TaskCallbackHub listener.
 */
public final class AccessCodeRequest extends NetworkRequest2 {

    public interface Listener {
    }

    public int statusCode = 999;

    public String errorDetail;

    public final PrintJob job;

    public final String accessCode;

    public Listener listener;

    public AccessCodeRequest(@NonNull String address, @NonNull PrintJob data, String code) {
        super(address + "/reins/v1/solrenex/" + data.label + "/accesscode");
        job = data;
        accessCode = code;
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
        // {"accessCode":"<code>"}
        try {
            JSONObject headObject = new JSONObject();
            headObject.put("accessCode", accessCode);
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
        ReinsJobHolder handler = ((TaskCallbackHub) currentListener).accessCodeTask;
        if (handler == null) {
            return;
        }
        // Any 2xx counts as success; a failure resets the job, as a failed enqueue does.
        if (statusCode / 100 == 2) {
            handler.sink.onSuccess(new SendAccessCodeCommand(true, job, errorDetail));
        } else {
            job.status = JobState.NONE;
            handler.sink.onSuccess(new SendAccessCodeCommand(false, job, errorDetail));
        }
    }
}
