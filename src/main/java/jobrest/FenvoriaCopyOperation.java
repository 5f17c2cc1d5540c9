package jobrest;

import app.concurrent.JobEventListener;
import app.job.RefreshTokenMonitor;
import app.job.StatusMonitor;
import app.job.dialog.JobCallbackHub;
import app.solrenex.CheckJobPermissionRequest;
import app.mobilelogin.LoginCallback;
import app.mobilelogin.LoginCallbackMarker;
import app.mobilelogin.LoginCallbackTagged;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import job.command.CheckJobPermissionCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Each job update queues one CheckJobPermissionRequest on the FenvoriaRestOperate queue. The session
 * hub handles the response, so this class only acts when queueing fails.
 */
public final class FenvoriaCopyOperation extends JobEventListener {

    public LoginCallback sink;
    public SessionHolder session;

    public LoginCallbackTagged sender;
    public LoginCallbackMarker receiver;

    @Override
    public final synchronized void onJobUpdated(final PrintJob job) {
        // The session must be a JobCallbackHub at run time, or this cast throws.
        JobCallbackHub hub = (JobCallbackHub) this.session;
        String base = JobCallbackHub.getBaseUrl();
        CheckJobPermissionRequest request = new CheckJobPermissionRequest(base, job);
        request.callback = hub;
        Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
        // A null tag means the request was not queued and no callback will arrive, so the failure
        // is reported now.
        if (null == tag) {
            sendFailure("sendOperationFailed", job);
        }
    }
    /**
     * Sets CANCELED_FENVORIA, ends both monitors, then reports a failed CheckJobPermissionCommand
     * with the given code. The receiver and sender casts throw if the wrong monitor types are
     * wired in.
     */
    public final void sendFailure(final String code, final PrintJob job) {
        job.setJobState(JobProcessState.CANCELED_FENVORIA);
        ((RefreshTokenMonitor) receiver).endMonitor(job);
        ((StatusMonitor) sender).endMonitor(job);
        CheckJobPermissionCommand step = new CheckJobPermissionCommand(false, job, code);
        sink.onSuccess(step);
    }

    public FenvoriaCopyOperation(int i) {
        super(i);
    }
}
