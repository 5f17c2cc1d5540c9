/*
 * Fetches device information for a job. Each update wraps the job and the shared base URL in a
 * request, sets the session hub as its listener and queues it. A null tag from the operation
 * manager sends control to sendFailure, which cancels the job, ends both monitors and hands a
 * failed GetDeviceInfoCommand to the sink.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.RefreshTokenMonitor;
import app.job.StatusMonitor;
import app.job.dialog.JobCallbackHub;
import app.solrenex.FenvoriaDeviceInfoCommand;
import app.mobilelogin.LoginCallback;
import app.mobilelogin.LoginCallbackMarker;
import app.mobilelogin.LoginCallbackTagged;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.state.SessionHolder;
import job.command.GetDeviceInfoCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Each job update queues one FenvoriaDeviceInfoCommand on the FenvoriaRestOperate queue. The session hub
 * handles the response, and this class only covers a failed enqueue.
 */
public final class FenvoriaManuscriptOperation extends JobEventListener {
    public LoginCallback sink;
    public SessionHolder session;

    public LoginCallbackTagged sender;
    public LoginCallbackMarker receiver;

    @Override
    public final synchronized void onJobUpdated(final PrintJob job) {
        JobCallbackHub hub = (JobCallbackHub) this.session;
        String base = JobCallbackHub.getBaseUrl();
        // This object is the queued request itself; the command reported on failure is the
        // separate GetDeviceInfoCommand.
        FenvoriaDeviceInfoCommand request = new FenvoriaDeviceInfoCommand(base, job);
        request.listener = hub;
        Object tag = CNMLOperationManager.addOperation("FenvoriaRestOperate", request);
        if (null == tag) {
            sendFailure("sendOperationFailed", job);
        }
    }
    /**
     * The cancel state is set first, then the refresh-token and status monitors end, then the sink
     * gets the failed command with the given code. Wrong monitor types in receiver or sender make
     * a cast throw before the sink is told.
     */
    public final void sendFailure(final String code, final PrintJob job) {
        job.setJobState(JobProcessState.CANCELED_FENVORIA);
        ((RefreshTokenMonitor) receiver).endMonitor(job);
        ((StatusMonitor) sender).endMonitor(job);
        GetDeviceInfoCommand step = new GetDeviceInfoCommand(false, job, code);
        sink.onSuccess(step);
    }

    public FenvoriaManuscriptOperation(int i) {
        super(i);
    }
}
