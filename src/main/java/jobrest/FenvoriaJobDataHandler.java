/*
 * Closes a job's Fenvoria session. Each update first ends the refresh-token and status monitors
 * for the job. Then, if the job has a device address, it queues a DeleteFenvoriaTokenRequest with
 * the session hub as callback. The sink hears of the outcome only when queueing fails.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.RefreshTokenMonitor;
import app.job.StatusMonitor;
import app.job.dialog.JobCallbackHub;
import app.solrenex.DeleteFenvoriaTokenRequest;
import app.mobilelogin.LoginCallback;
import app.mobilelogin.LoginCallbackMarker;
import app.mobilelogin.LoginCallbackTagged;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import job.command.EndFenvoriaCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

public final class FenvoriaJobDataHandler extends JobEventListener {
    public LoginCallback sink;
    public SessionHolder session;

    public LoginCallbackTagged sender;
    public LoginCallbackMarker receiver;

    /**
     * Monitors are ended before any request is built, so they stop even when no request is sent or
     * the enqueue fails. The receiver and sender casts throw if other monitor types are wired in.
     */
    @Override
    public final void onJobUpdated(final PrintJob job) {
        ((RefreshTokenMonitor) receiver).endMonitor(job);
        ((StatusMonitor) sender).endMonitor(job);
        // With a null device address, no delete request is queued, no command is reported and the
        // job state is left as it was.
        if (job.deviceAddress != null) {
            JobCallbackHub hub = (JobCallbackHub) this.session;
            String base = JobCallbackHub.getBaseUrl();
            DeleteFenvoriaTokenRequest request = new DeleteFenvoriaTokenRequest(base, job);
            request.callback = hub;
            Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
            // If queueing fails, the job is cancelled and a failed EndFenvoriaCommand is reported.
            // The monitors are already ended.
            if (null == tag) {
                job.setJobState(JobProcessState.CANCELED_FENVORIA);
                EndFenvoriaCommand step = new EndFenvoriaCommand(false, job, "sendOperationFailed");
                sink.onSuccess(step);
            }
        }
    }

    public FenvoriaJobDataHandler(int i) {
        super(i);
    }

}
