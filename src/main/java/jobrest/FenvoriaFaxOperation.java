/*
 * Starts a trigger step for a job. onJobUpdated builds a DoTriggerRequest from the shared base URL
 * and the job, sets the session hub as its callback and queues it. If the operation manager
 * returns no tag, sendFailure cancels the job, ends both monitors and hands the sink a failed
 * DoTriggerCommand. session is read on every update, and sink, sender and receiver are read only
 * on the failure path.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.RefreshTokenMonitor;
import app.job.StatusMonitor;
import app.job.dialog.JobCallbackHub;
import app.solrenex.DoTriggerRequest;
import app.mobilelogin.LoginCallback;
import app.mobilelogin.LoginCallbackMarker;
import app.mobilelogin.LoginCallbackTagged;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import job.command.DoTriggerCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Each job update queues one DoTriggerRequest on the FenvoriaRestOperate queue. The session hub gets
 * the result, and this class only handles a failed enqueue.
 */
public final class FenvoriaFaxOperation extends JobEventListener {
    public LoginCallback sink;
    public SessionHolder session;

    public LoginCallbackTagged sender;
    public LoginCallbackMarker receiver;

    /**
     * Synchronized on this handler, so overlapping updates through it build and queue their
     * requests one at a time.
     */
    @Override
    public final synchronized void onJobUpdated(final PrintJob job) {
        JobCallbackHub hub = (JobCallbackHub) this.session;
        String base = JobCallbackHub.getBaseUrl();
        DoTriggerRequest request = new DoTriggerRequest(base, job);
        request.callback = hub;
        Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
        if (null == tag) {
            sendFailure("sendOperationFailed", job);
        }
    }

    /**
     * The job becomes CANCELED_FENVORIA before either monitor ends, and the sink hears last. If
     * receiver is not a RefreshTokenMonitor or sender is not a StatusMonitor, the cast throws and
     * the sink is never told.
     */
    public final void sendFailure(final String code, final PrintJob job) {
        job.setJobState(JobProcessState.CANCELED_FENVORIA);
        ((RefreshTokenMonitor) receiver).endMonitor(job);
        ((StatusMonitor) sender).endMonitor(job);
        DoTriggerCommand step = new DoTriggerCommand(false, job, code);
        sink.onSuccess(step);
    }

    public FenvoriaFaxOperation(int i) {
        super(i);
    }

}
