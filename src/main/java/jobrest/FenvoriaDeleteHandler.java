package jobrest;

import app.concurrent.JobEventListener;
import app.job.RefreshTokenMonitor;
import app.job.dialog.JobCallbackHub;
import app.solrenex.RefreshTokenRequest;
import app.mobilelogin.LoginCallbackMarker;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import job.command.RefreshFenvoriaTokenCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Queues a RefreshTokenRequest on the FenvoriaRestOperate queue, and the session hub receives the
 * response.
 */
public final class FenvoriaDeleteHandler extends JobEventListener {
    public SessionHolder session;

    public LoginCallbackMarker sender;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        JobCallbackHub hub = (JobCallbackHub) this.session;
        String base = JobCallbackHub.getBaseUrl();
        RefreshTokenRequest request = new RefreshTokenRequest(base, job);
        request.listener = hub;
        Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
        // A failed enqueue cancels the job. The failed RefreshFenvoriaTokenCommand is then submitted
        // through the sender, which must be a RefreshTokenMonitor or the cast throws.
        if (null == tag) {
            job.setJobState(JobProcessState.CANCELED_FENVORIA);
            RefreshFenvoriaTokenCommand step = new RefreshFenvoriaTokenCommand(false, job, "sendOperationFailed");
            ((RefreshTokenMonitor) sender).onSuccess(step);
        }
    }

    public FenvoriaDeleteHandler(int i) {
        super(i);
    }

}
