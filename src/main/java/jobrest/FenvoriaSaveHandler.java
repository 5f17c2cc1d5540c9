/*
 * Requests a Fenvoria token. onJobStatusChanged builds an AuthRequest from the shared base URL,
 * the job and the given action, then queues it on the FenvoriaRestOperate queue with the session
 * hub as listener. The hub handles the response, and this handler reacts only when the operation
 * manager returns no tag.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.RefreshTokenMonitor;
import app.job.dialog.JobCallbackHub;
import app.solrenex.AuthRequest;
import app.mobilelogin.LoginCallback;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import job.command.GetFenvoriaTokenCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

public final class FenvoriaSaveHandler extends JobEventListener {
    public LoginCallback sink;
    public SessionHolder session;

    public RefreshTokenMonitor sender;

    /**
     * Synchronized on this handler, so concurrent status changes through it queue their requests
     * one at a time.
     */
    @Override
    public final synchronized void onJobStatusChanged(final String action,
                                                      final PrintJob job) {
        JobCallbackHub api = (JobCallbackHub) this.session;
        String base = JobCallbackHub.getBaseUrl();
        AuthRequest request = new AuthRequest(base, job, action);
        request.listener = api;
        Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
        // A failed enqueue cancels the job and reports a failed GetFenvoriaTokenCommand. No monitor
        // is ended on this path.
        if (null == tag) {
            job.setJobState(JobProcessState.CANCELED_FENVORIA);
            GetFenvoriaTokenCommand step = new GetFenvoriaTokenCommand(false, job, "sendOperationFailed");
            sink.onSuccess(step);
        }
    }

    public FenvoriaSaveHandler(int i) {
        super(i);
    }

}
