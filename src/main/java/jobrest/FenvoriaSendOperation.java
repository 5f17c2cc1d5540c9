/*
 * Cancels a job on the Fenvoria side. Each update builds a CancelFenvoriaJobRequest from the
 * shared base URL and the job, sets the session hub as its callback and queues it. When the
 * operation manager returns no tag, sendFailure marks the job CANCELED_FENVORIA, ends the
 * refresh-token and status monitors and gives the sink a failed CancelFenvoriaJobCommand.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.RefreshTokenMonitor;
import app.job.StatusMonitor;
import app.job.dialog.JobCallbackHub;
import app.solrenex.CancelFenvoriaJobRequest;
import app.mobilelogin.LoginCallback;
import app.mobilelogin.LoginCallbackMarker;
import app.mobilelogin.LoginCallbackTagged;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import job.command.CancelFenvoriaJobCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Each job update queues one CancelFenvoriaJobRequest on the FenvoriaRestOperate queue. Responses go to
 * the session hub, so this class only reacts when queueing fails.
 */
public final class FenvoriaSendOperation extends JobEventListener {

    public LoginCallback sink;
    public SessionHolder session;

    public LoginCallbackTagged sender;
    public LoginCallbackMarker receiver;

    /**
     * Synchronized, so overlapping updates through one handler enqueue in turn.
     */
    @Override
    public final synchronized void onJobUpdated(final PrintJob job) {
        JobCallbackHub hub = (JobCallbackHub) this.session;
        String base = JobCallbackHub.getBaseUrl();
        CancelFenvoriaJobRequest request = new CancelFenvoriaJobRequest(base, job);
        request.callback = hub;
        Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
        if (null == tag) {
            sendFailure("sendOperationFailed", job);
        }
    }
    /**
     * The state is set before either monitor is ended, and the sink hears last. A receiver that is
     * not a RefreshTokenMonitor, or a sender that is not a StatusMonitor, makes its cast throw,
     * and the sink is then never told.
     */
    public final void sendFailure(final String code, final PrintJob job) {
        job.setJobState(JobProcessState.CANCELED_FENVORIA);
        ((RefreshTokenMonitor) receiver).endMonitor(job);
        ((StatusMonitor) sender).endMonitor(job);
        CancelFenvoriaJobCommand step = new CancelFenvoriaJobCommand(false, job, code);
        sink.onSuccess(step);
    }

    public FenvoriaSendOperation(int i) {
        super(i);
    }
}
