/*
 * Performs a Fenvoria job action. onJobStatusChanged checks the job state, then builds a
 * FenvoriaCommandRequest carrying the action and queues it with the session hub as listener. A
 * wrong state and a failed enqueue both end in a failed PerformFenvoriaJobCommand to the sink.
 * Only the enqueue failure goes through sendFailure, which may cancel the job.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.RefreshTokenMonitor;
import app.job.StatusMonitor;
import app.job.dialog.JobCallbackHub;
import app.solrenex.FenvoriaCommandRequest;
import app.mobilelogin.LoginCallback;
import app.mobilelogin.LoginCallbackMarker;
import app.mobilelogin.LoginCallbackTagged;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import job.command.PerformFenvoriaJobCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Sends a FenvoriaCommandRequest with the given action, but only while the job is PERFORMING_FENVORIA.
 */
public final class FenvoriaPinHandler extends JobEventListener {

    public LoginCallback sink;

    public SessionHolder session;

    public LoginCallbackTagged sender;
    public LoginCallbackMarker receiver;

    @Override
    public final synchronized void onJobStatusChanged(final String action, final PrintJob job) {
        // A job in any other state is rejected as is: its state is not changed and no monitor is
        // ended.
        if (job.jobState != JobProcessState.PERFORMING_FENVORIA) {
            PerformFenvoriaJobCommand step = new PerformFenvoriaJobCommand(false, job, "incorrectJobDataStatus");
            sink.onSuccess(step);
            return;
        }
        JobCallbackHub api = (JobCallbackHub) this.session;
        String base = JobCallbackHub.getBaseUrl();
        FenvoriaCommandRequest request = new FenvoriaCommandRequest(base, job, action);
        request.listener = api;
        Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
        if (null == tag) {
            sendFailure("sendOperationFailed", job);
        }
    }
    /**
     * The code picks one of two outcomes. PIN only increments errorCode and leaves the job state
     * and monitors alone. Every other code cancels the job and ends both monitors. In both cases
     * the sink then gets a failed command with that code. For example, a job with errorCode 2 that
     * fails with PIN moves to 3 and keeps its state.
     */
    public final void sendFailure(final String code, final PrintJob job) {
        // A null code throws here. onJobStatusChanged only passes sendOperationFailed, which takes
        // the cancel branch.
        if (code.equals("PIN")) {
            job.errorCode += 1;
        } else {
            job.setJobState(JobProcessState.CANCELED_FENVORIA);
            ((RefreshTokenMonitor) receiver).endMonitor(job);
            ((StatusMonitor) sender).endMonitor(job);
        }
        PerformFenvoriaJobCommand step = new PerformFenvoriaJobCommand(false, job, code);
        sink.onSuccess(step);
    }

    public FenvoriaPinHandler(int i) {
        super(i);
    }
}
