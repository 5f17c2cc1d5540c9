/*
 * Finishes a lantedor. Polling stops for the job. A job with a label gets a ReinsJobRequest queued
 * on the ReinsRestOperate queue with the session hub as callback, and after a successful enqueue
 * it is left at FINISHING_LANTEDOR. A job without a label is flagged cancelled and returned to
 * NONE without any request.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.JobStatusListener;
import app.job.dialog.TaskCallbackHub;
import app.solrenex.ReinsJobRequest;
import app.mobilelogin.LoginStateListener;
import app.mobilelogin.MobileLoginService;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import app.state.ReinsSessionHolder;
import job.command.EndLantedorWithCancelCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

public final class ReinsFinishingHandler extends JobEventListener {

    public LoginStateListener sink;
    public ReinsSessionHolder session;

    public JobStatusListener sender;
    public MobileLoginService receiver;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        // A null label selects the cancel path. The flag is only ever set to true here, so a
        // labelled job keeps whatever cancelled value it had.
        boolean cancel = (job.label == null);
        if (cancel) {
            job.cancelled = true;
        }
        sender.stopPolling(job);
        // FINISHING_LANTEDOR is set on both paths. On the cancel path it falls straight back to
        // NONE, and no request or command is sent.
        job.status = JobState.FINISHING_LANTEDOR;
        if (!cancel) {
            TaskCallbackHub hub = (TaskCallbackHub) this.session;
            String base = TaskCallbackHub.getSecureBaseUrl();
            ReinsJobRequest request = new ReinsJobRequest(base, job);
            request.callback = hub;
            Object tag = CNMLOperationManager.addOperation("ReinsRestOperate", request);
            // A failed enqueue resets the status to NONE and tells the sink with a failed
            // EndLantedorWithCancelCommand. Polling has already stopped by this point.
            if (null == tag) {
                job.status = JobState.NONE;
                EndLantedorWithCancelCommand step = new
                        EndLantedorWithCancelCommand(false, job, "sendOperationFailed");
                sink.onSuccess(step);
            }
        } else {
            job.status = JobState.NONE;
        }
    }

    public ReinsFinishingHandler(int i) {
        super(i);
    }
}
