/*
 * Sends the manuscript status BeforeExecution with sub-status HasOriginal for one job to the
 * solrenex path named by the job label, then reports to the listener's handler. analyzeResponse
 * treats statuses 200 to 206 as no error, but run counts only 202 as success. Any other code
 * resets the job to JobState.NONE, saves it through the handler's job store, and reports a
 * SetManuscriptCommand flagged false.
 */
package app.solrenex;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.net.URLConnection;

import app.http.HttpRequestOperation;
import app.job.dialog.TaskCallbackHub;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import network.NetworkRequest2;
import job.command.SetManuscriptCommand;
import jobrest.ReinsManuscriptHandler;
import util.CombinatoricsUtils;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class SolreNexRequest extends NetworkRequest2 {

    public interface Listener {
    }

    /**
     * Holds 999 until analyzeResponse reaches its end. A null body returns before the update, so
     * the old value stays and run takes the failure path.
     */
    public int statusCode = 999;

    /**
     * Error detail of the last request
     */
    public String errorDetail;

    public final PrintJob job;

    /**
     * Must be a TaskCallbackHub when set, since run casts it. When null, the result is not
     * reported.
     */
    public Listener listener;

    public SolreNexRequest(@NonNull String address, @NonNull PrintJob data) {
        // The URL is the address, then "/reins/v1/solrenex/", then the job label.
        super(androidx.compose.ui.graphics.colorspace.TwoPartBuilder.start(address, "/reins/v1/solrenex/").append(data.label).toString());
        job = data;
    }

    @Override
    public final void analyzeResponse(InputStream in, int statusCode) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + statusCode);
        String json = HttpRequestOperation.readStream(in);
        if(json == null) {
            errorDetail = "nullPointerExceptionOccurred";
            return;
        }

        JSONObject solreNexJson;

        try {
            switch(statusCode) {
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                    break;
                case 404:
                    // errorState is set for 404 and for any status not listed, but never for 200
                    // to 206.
                    errorState = 1;
                    errorDetail = "NotFound";
                    break;
                default: {
                    errorState = 1;
                    try {
                        solreNexJson = new JSONObject(json);
                        // The error field is read as a string and parsed again as JSON to get
                        // detail.
                        JSONObject errObject = new JSONObject(solreNexJson.getString("error"));
                        errorDetail = errObject.getString("detail");
                    } catch(JSONException e) {
                        CNMLACmnLog.outObjectError(this, "jsonParse", e.getMessage());
                        // Rethrown so the outer handler replaces errorDetail with
                        // "analyzeResponseFailed". errorState stays 1.
                        throw e;
                    }
                }
            }
        } catch(JSONException e) {
            CNMLACmnLog.outObjectError(this, "analyzeResponseData", e.getMessage());
            errorDetail = "analyzeResponseFailed";
        }

        // Assigned after the switch, so the status is recorded even when a JSONException was
        // caught.
        this.statusCode = statusCode;
    }

    @Override
    public final void prepareConnection() {
        initConnection();

        URLConnection con = connection;
        if(con != null) {
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-API-Version", "1.1.0");
        }
    }

    @Override
    public final String createRequestData() {
        //create {"status":{"main":"BeforeExecution","sub":"HasOriginal"}} string
        String sendData = null;
        JSONObject headObject = new JSONObject();
        JSONObject statusObject = new JSONObject();

        try {
            statusObject.put("main", "BeforeExecution");
            headObject.put("status", statusObject);
            // Putting status a second time stores the same object, which now also holds sub.
            statusObject.put("sub", "HasOriginal");
            headObject.put("status", statusObject);
            sendData = headObject.toString();
        } catch(JSONException e) {
            CNMLACmnLog.out(e);
        }
        // Null when building the JSON fails.
        return sendData;
    }

    @Override
    public final void run() {
        super.run();
        if(error != null) {
            // A stored error overrides the detail from analyzeResponse but leaves statusCode, so
            // the branch below still follows the code.
            errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(error);
        }

        Listener currentListener = listener;
        if(currentListener != null) {
            int code = statusCode;
            String detail = errorDetail;
            ReinsManuscriptHandler handler = ((TaskCallbackHub) currentListener).handler;
            if(handler != null) {
                // Example: a 200 reply leaves errorDetail null but is not 202. The job is
                // therefore reset to NONE, and a SetManuscriptCommand with false and a null detail
                // is sent.
                if(code == 202) {
                    handler.sink.onSuccess(new SetManuscriptCommand(true, job, detail));
                } else {
                    job.status = JobState.NONE;
                    handler.jobStore.updateJob(job);
                    // Failure is also delivered through onSuccess; the false flag in the command
                    // carries it.
                    handler.sink.onSuccess(new SetManuscriptCommand(false, job, detail));
                }
            }
        }
    }
}
