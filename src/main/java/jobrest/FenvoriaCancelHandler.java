package jobrest;

import app.concurrent.JobEventListener;
import app.job.RefreshTokenMonitor;
import app.job.StatusMonitor;
import app.job.dialog.JobCallbackHub;
import app.solrenex.GetJobStatusRequest;
import app.mobilelogin.LoginCallbackMarker;
import app.mobilelogin.LoginCallbackTagged;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import job.command.GetFenvoriaStatusCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Queues a GetJobStatusRequest on the FenvoriaRestOperate queue, and the session hub receives the
 * response.
 */
public final class FenvoriaCancelHandler extends JobEventListener {
    public SessionHolder session;

    public LoginCallbackTagged sender;
    public LoginCallbackMarker receiver;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        JobCallbackHub hub = (JobCallbackHub) this.session;
        String base = JobCallbackHub.getBaseUrl();
        GetJobStatusRequest request = new GetJobStatusRequest(base, job);
        request.listener = hub;
        Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
        // On a failed enqueue, only the RefreshTokenMonitor is ended. The StatusMonitor is not
        // ended; it receives the failed GetFenvoriaStatusCommand instead. The receiver must be a
        // RefreshTokenMonitor and the sender a StatusMonitor, or the casts throw.
        if (null == tag) {
            job.setJobState(JobProcessState.CANCELED_FENVORIA);
            ((RefreshTokenMonitor) receiver).endMonitor(job);
            GetFenvoriaStatusCommand step = new GetFenvoriaStatusCommand(false, job, "sendOperationFailed");
            ((StatusMonitor) sender).onSuccess(step);
        }
    }

    public FenvoriaCancelHandler(int i) {
        super(i);
    }

}
