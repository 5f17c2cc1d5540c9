/*
 * Sets a job's manuscript on the Reins side. A job in the right status gets a SolreNexRequest
 * built from the secure base URL, queued on the ReinsRestOperate queue with the session hub as
 * listener. Both a rejection and a failed enqueue reach the sink as a failed SetManuscriptCommand,
 * but only the enqueue failure resets the status.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.concurrent.JobRepository;
import app.job.JobStatusListener;
import app.job.dialog.TaskCallbackHub;
import app.solrenex.SolreNexRequest;
import app.mobilelogin.LoginStateListener;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import app.state.ReinsSessionHolder;
import job.command.SetManuscriptCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Only a job in WAITING_SET_MANUSCRIPT gets a SolreNexRequest. Any other status is rejected before
 * queueing.
 */
public final class ReinsManuscriptHandler extends JobEventListener {

    public LoginStateListener sink;
    public ReinsSessionHolder session;

    public JobStatusListener sender;

    public JobRepository jobStore;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        // A rejected job keeps its current status.
        if (job.status != JobState.WAITING_SET_MANUSCRIPT) {
            sink.onSuccess(new SetManuscriptCommand(false, job, "incorrectJobDataStatus"));
            return;
        }
        TaskCallbackHub hub = (TaskCallbackHub) this.session;
        String base = TaskCallbackHub.getSecureBaseUrl();
        SolreNexRequest request = new SolreNexRequest(base, job);
        request.listener = hub;
        Object tag = CNMLOperationManager.addOperation("ReinsRestOperate", request);
        // A failed enqueue drops the job to NONE. A retry through this handler then fails the
        // status check until the job is back in WAITING_SET_MANUSCRIPT.
        if (null == tag) {
            job.status = JobState.NONE;
            SetManuscriptCommand step =
                    new SetManuscriptCommand(false, job, "sendOperationFailed");
            sink.onSuccess(step);
        }
    }

    public ReinsManuscriptHandler(int i) {
        super(i);
    }

}
