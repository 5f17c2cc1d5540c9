/*
 * Polls a job's status by POSTing a single "getJobStatus" command as JSON to the base URL's
 * command endpoint, then reports the outcome to the job's monitors. The request body is built from
 * the job number. The HTTP status and response body become either a JobResult or an error key, and
 * run reports to the listener once the base request finishes. The fields statusCode, errorMessage
 * and jobResult carry state from analyzeResponseData and parseGetJobStatusReply to run, and
 * parsing also moves the shared PrintJob between its manuscript states.
 */
package app.solrenex;

import arc.network.FenvoriaCommandUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.job.dialog.JobCallbackHub;
import job.command.GetFenvoriaStatusCommand;
import app.http.HttpRequestOperation;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.job.RefreshTokenMonitor;
import app.job.StatusMonitor;
import network.NetworkRequest2;
import jobrest.FenvoriaCancelHandler;
import result.JobResult;
import util.CombinatoricsUtils;

import java.io.InputStream;
import java.net.URLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetJobStatusRequest extends NetworkRequest2
{
    public final PrintJob job;

    @Nullable
    public GetJobStatusListener listener;
    /**
     * Holds 999 until analyzeResponseData records the real HTTP status, so a log line in run
     * showing 999 means no response was analyzed.
     */
    public int statusCode = 999;
    public String errorMessage;
    /**
     * Stays null unless a 200 reply parses with commandResult "success"; run treats a null here,
     * or any non-null errorMessage, as failure.
     */
    public JobResult jobResult = null;

    public GetJobStatusRequest(@NonNull String baseUrl, @NonNull PrintJob jobInfo) {
        super(baseUrl.concat("/elf/fenvoria/v1/command"));
        this.job = jobInfo;
    }

    /**
     * Maps the status to an error key: 200 parses the body, 401 takes error_reason from the body,
     * 403 gives unauthorizedJobType, 404 gives connectionError, and any other status gives
     * unexpectedError. A null body sets its own key before the status is checked.
     */
    @Override
    public final void analyzeResponseData(@Nullable InputStream inputStream, int i) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + i);
        this.statusCode = i;
        String readStream = HttpRequestOperation.readStream(inputStream);
        if (readStream == null) {
            this.errorMessage = "nullPointerExceptionOccurred";
            return;
        }
        try {
            if (i == 200) {
                parseGetJobStatusReply(readStream);
            } else if (i != 401) {
                if (i != 403) {
                    if (i != 404) {
                        this.errorMessage = "unexpectedError";
                        return;
                    } else {
                        this.errorMessage = "connectionError";
                        return;
                    }
                }
                this.errorMessage = "unauthorizedJobType";
            } else {
                try {
                    JSONObject jSONObject = new JSONObject(readStream);
                    String string = jSONObject.getString("error_reason");
                    this.errorMessage = string;
                } catch (JSONException e) {
                    CNMLACmnLog.outObjectError(this, "jsonParse", e.getMessage());
                    // Rethrown so that the outer handler replaces errorMessage with
                    // analyzeResponseFailed, for example when a 401 body lacks error_reason.
                    throw e;
                }
            }
        } catch (JSONException e) {
            CNMLACmnLog.outObjectError(this, "analyzeResponseData", e.getMessage());
            this.errorMessage = "analyzeResponseFailed";
        }
    }

    @Override
    public final void prepareRequest() {
        initConnection();
        URLConnection connection = this.connection;
        if (connection != null) {
            connection.setRequestProperty("Connection", "close");
            // The bearer value is taken from job.deviceAddress.
            this.connection.setRequestProperty("Authorization", "Bearer " + job.deviceAddress);
            this.connection.setRequestProperty("Content-Type", "application/json");
        }
    }

    @Override
    public final String createRequestData() {
        JSONObject jSONObject = new JSONObject();
        try {
            JSONObject jSONObject2 = new JSONObject();
            // The job number is wrapped as the only element of the parameter array passed to
            // createCommand.
            jSONObject2.put("jobID", job.jobNumber);
            JSONArray jSONArray = new JSONArray();
            jSONArray.put(jSONObject2);
            jSONObject = FenvoriaCommandUtil.createCommand("getJobStatus", jSONArray);
            CNMLACmnLog.outObjectInfo(3, this, "createRequestData", "createdJsonObject = " + jSONObject);
            return jSONObject.toString();
        } catch (Exception e) {
            // Any failure here, including one thrown inside createCommand, yields null instead of
            // a request body.
            CNMLACmnLog.outObjectError(this, "createRequestData", e.getMessage());
            return null;
        }
    }

    public final void parseGetJobStatusReply(@Nullable String str) throws JSONException {
        // triggerWait stays true unless the job status is read from the reply
        boolean z2 = true;
        try {
            JSONObject jSONObject = new JSONObject(str);
            CNMLACmnLog.outObjectInfo(3, this, "jsonParse", "rootObject = " + jSONObject);
            // Reads the second element of reply, then the first replyParam entry; a shorter array
            // throws JSONException, which propagates up to analyzeResponseData.
            JSONObject jSONObject2 = jSONObject.getJSONArray("reply").getJSONObject(1).getJSONArray("replyParam").getJSONObject(0);
            if (!jSONObject2.getString("commandResult").equals("success")) {
                this.errorMessage = "commandFailure";
                return;
            }
            boolean z3 = jSONObject2.getJSONObject("deviceInformation").getJSONObject("scanner").getBoolean("adfSetPaper");
            JobProcessState jobProcessState = JobProcessState.WAITING_SET_MANUSCRIPT;
            // With no paper in the feeder, no document on the job and no job number yet ("-1"),
            // the job waits for a manuscript; otherwise a job in NONE or WAITING_SET_MANUSCRIPT
            // moves to SET_MANUSCRIPT, and any other state is left alone.
            if (!z3 && !this.job.hasDocument && this.job.jobNumber.equals("-1")) {
                this.job.setJobState(jobProcessState);
            } else {
                JobProcessState currentState = this.job.jobState;
                if (currentState == JobProcessState.NONE || currentState == jobProcessState) {
                    this.job.setJobState(JobProcessState.SET_MANUSCRIPT);
                }
            }
            // jobStatus is read only for a numbered job that is not yet finished or canceled; in
            // every other case triggerWait keeps its default of true.
            if (!this.job.jobNumber.equals("-1") && !this.job.jobState.equals(JobProcessState.FINISHED_PERFORM_FENVORIA) && !this.job.jobState.equals(JobProcessState.CANCELED_FENVORIA)) {
                JSONObject jSONObject3 = jSONObject2.getJSONObject("jobStatus");
                boolean z4 = jSONObject3.getBoolean("triggerWait");
                if (jSONObject3.getInt("memoryFull") != 0) {
                    // A JobResult is still built after this, but run sees the non-null
                    // errorMessage and takes the cancel path, so a memoryFull of 1 cancels the job
                    // even when triggerWait is false.
                    this.errorMessage = "memoryFullError";
                }
                z2 = z4;
            }
            JobResult jobResult = new JobResult(z2);
            this.jobResult = jobResult;
        } catch (JSONException e) {
            CNMLACmnLog.out(e);
            throw e;
        }
    }

    @Override
    public final void run()
    {
        super.run();
        Throwable throwable = error;
        if (throwable != null) {
            // A transport error from the base run overrides any key set while analyzing the
            // response.
            this.errorMessage = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(throwable);
        }
        if (this.listener != null) {
            CNMLACmnLog.outObjectInfo(3, this, "appolonGetFenvoriaStatusOperationFinishNotify", "StatusCode = " + statusCode + ", ErrorDetail = " + this.errorMessage);
            GetJobStatusListener taskListener = this.listener;
            JobResult jobResult = this.jobResult;
            String errorMessage = this.errorMessage;
            // The listener must be a JobCallbackHub or this cast throws; if it has no sessionTask,
            // nothing is reported.
            FenvoriaCancelHandler handler = ((JobCallbackHub) taskListener).sessionTask;
            if (handler != null) {
                PrintJob job1 = this.job;
                // Success needs both no error and a parsed result; a 200 reply whose commandResult
                // is not success leaves errorMessage as "commandFailure" and lands in the else
                // branch.
                if (errorMessage == null && jobResult != null) {
                    job1.result = jobResult;

                    GetFenvoriaStatusCommand command = new GetFenvoriaStatusCommand(true, job1, null);
                    ((StatusMonitor) handler.sender).onSuccess(command);
                } else {
                    // On failure the job is marked canceled and its token monitoring ends before
                    // the sender is told, with a false success flag and the error key.
                    job1.setJobState(JobProcessState.CANCELED_FENVORIA);

                    ((RefreshTokenMonitor) handler.receiver).endMonitor(job1);
                    GetFenvoriaStatusCommand command = new GetFenvoriaStatusCommand(false, job1, errorMessage);
                    ((StatusMonitor) handler.sender).onSuccess(command);
                }
            }
        }
    }

    public interface GetJobStatusListener {
    }
}
