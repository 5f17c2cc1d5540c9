/*
 * Asks a device by GET whether the job's kind may run, whether scanning is allowed and whether a
 * job PIN is needed. The bearer value is taken from the job's deviceAddress. handleResponse stores
 * statusCode and errorDetail and, on a readable 200, sets the job's locked flag. run() reads those
 * after super.run(). On success it notifies the tokenTask of the JobCallbackHub callback and
 * starts a StatusMonitor thread for the job. Any error key goes to sendFailure instead.
 */
package app.solrenex;

import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import app.print.model2.FaxJob;
import app.print.model2.CopyJob;
import app.job.StatusMonitor;
import app.job.dialog.JobCallbackHub;
import app.http.HttpRequestOperation;
import job.command.CheckJobPermissionCommand;
import jobrest.FenvoriaCopyOperation;
import util.CombinatoricsUtils;
import network.NetworkRequest2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.URLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckJobPermissionRequest extends NetworkRequest2 {
    @Nullable
    public CheckJobPermissionListener callback;
    public String errorDetail;
    /**
     * Holds 999 until handleResponse stores the real HTTP code.
     */
    public int statusCode = 999;
    public final PrintJob request;

    public interface CheckJobPermissionListener {
    }

    public CheckJobPermissionRequest(@NonNull String address, @NonNull PrintJob printServiceJobRequest) {
        super(address.concat("/elf/fenvoria/v1/command"));
        this.request = printServiceJobRequest;
    }

    @Override
    public final void handleResponse(@Nullable InputStream inputStream, int code) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + code);
        this.statusCode = code;
        String body = HttpRequestOperation.readStream(inputStream);
        // A null body fails the request whatever the status code.
        if (body == null) {
            this.errorDetail = "nullPointerExceptionOccurred";
            return;
        }
        try {
            // Only 200 is parsed, and 401 takes error_reason from the body. Unlike the command
            // requests, 403 is not told apart here and maps to unexpectedError along with every
            // other code except 404.
            if (code == 200) {
                parseJobPermission(body);
            } else if (code == 401) {
                try {
                    this.errorDetail = new JSONObject(body).getString("error_reason");
                } catch (JSONException e) {
                    CNMLACmnLog.outObjectError(this, "jsonParse", e.getMessage());
                    // The exception is rethrown so the outer catch records analyzeResponseFailed.
                    throw e;
                }
            } else if (code == 404) {
                this.errorDetail = "connectionError";
            } else {
                this.errorDetail = "unexpectedError";
            }
        } catch (JSONException e2) {
            CNMLACmnLog.outObjectError(this, "analyzeResponseData", e2.getMessage());
            this.errorDetail = "analyzeResponseFailed";
        }
    }

    @Override
    public final void prepareRequest() {
        openGetConnection(true);
        URLConnection urlConnection = this.connection;
        // If the connection could not be opened, no headers are set.
        if (urlConnection != null) {
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Authorization", "Bearer " + this.request.deviceAddress);
        }
    }

    public final void parseJobPermission(@Nullable String body) throws JSONException {
        boolean jobKindAllowed;
        PrintJob printServiceJobRequest = this.request;
        try {
            JSONObject rootObject = new JSONObject(body);
            CNMLACmnLog.outObjectInfo(3, this, "jsonParse", "rootObject = " + rootObject);
            // The job's subclass chooses which key of available_job_kind is read. SendJob reads
            // ScanToEmail, FaxJob reads FAX and CopyJob reads COPY. A missing key throws
            // JSONException and ends as analyzeResponseFailed.
            JSONObject availableJobKind = rootObject.getJSONObject("available_job_kind");
            if (printServiceJobRequest instanceof SendJob) {
                jobKindAllowed = availableJobKind.getBoolean("ScanToEmail");
            } else if (printServiceJobRequest instanceof FaxJob) {
                jobKindAllowed = availableJobKind.getBoolean("FAX");
            } else if (printServiceJobRequest instanceof CopyJob) {
                jobKindAllowed = availableJobKind.getBoolean("COPY");
            } else {
                // any other job kind is treated as unavailable
                jobKindAllowed = false;
            }
            if (!jobKindAllowed) {
                this.errorDetail = "unavailableJobKind";
            }
            // This check runs after the job-kind check, so when both fail scanLimited overwrites
            // unavailableJobKind. For example, a CopyJob with
            // {"available_job_kind":{"COPY":false},"allow_scan":false,"need_job_pin":true} ends
            // with scanLimited and locked set to true.
            if (!rootObject.getBoolean("allow_scan")) {
                this.errorDetail = "scanLimited";
            }
            // locked is written even when an error key was set above, but only if every earlier
            // read succeeded.
            printServiceJobRequest.locked = rootObject.getBoolean("need_job_pin");
        } catch (JSONException e) {
            CNMLACmnLog.out(e);
            throw e;
        }
    }

    @Override
    public final void run() {
        super.run();
        if (this.throwable != null) {
            // A transport exception overrides whatever handleResponse stored.
            this.errorDetail = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(this.throwable);
        }
        if (this.callback != null) {
            CNMLACmnLog.outObjectInfo(3, this, "appolonCheckJobPermissionOperationFinishNotify", "StatusCode = " + this.statusCode + ", ErrorDetail = " + this.errorDetail);
            FenvoriaCopyOperation fenvoriaCopyOperation = ((JobCallbackHub) this.callback).tokenTask;
            if (fenvoriaCopyOperation != null) {
                PrintJob printServiceJobRequest = this.request;
                if (this.errorDetail == null) {
                    // After a success is reported, sender must be a StatusMonitor. A new
                    // StatusThread for this job is registered in monitors under the job's
                    // deviceAddress before it starts.
                    fenvoriaCopyOperation.sink.onSuccess(new CheckJobPermissionCommand(true, printServiceJobRequest, null));
                    StatusMonitor statusMonitor = (StatusMonitor) fenvoriaCopyOperation.sender;
                    CNMLACmnLog.outObjectInfo(3, statusMonitor, "startFenvoriaStatusMonitor", "StatusMonitor start");
                    StatusMonitor.StatusThread monitorThread = statusMonitor.new StatusThread(printServiceJobRequest);
                    statusMonitor.monitors.put(printServiceJobRequest.deviceAddress, monitorThread);
                    monitorThread.start();
                } else {
                    fenvoriaCopyOperation.sendFailure(this.errorDetail, printServiceJobRequest);
                }
            }
        }
    }
}
