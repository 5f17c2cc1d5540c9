/*
 * Asks for a job's lantedor status. Each update builds a LantedorStatusRequest from the secure
 * base URL and the job, sets the session hub as callback and queues it on the ReinsRestOperate
 * queue. The hub handles replies, and only a failed enqueue is handled here.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.JobStatusListener;
import app.job.dialog.TaskCallbackHub;
import app.solrenex.LantedorStatusRequest;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import app.state.ReinsSessionHolder;
import job.command.GetSolrenexStatusCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Queues a LantedorStatusRequest on the ReinsRestOperate queue, and the session hub receives the
 * response.
 */
public final class ReinsStatusOperation extends JobEventListener {

    public ReinsSessionHolder session;

    public JobStatusListener sender;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        TaskCallbackHub hub = (TaskCallbackHub) this.session;
        String base = TaskCallbackHub.getSecureBaseUrl();
        LantedorStatusRequest request = new LantedorStatusRequest(base, job);
        request.callback = hub;
        Object tag = CNMLOperationManager.addOperation("ReinsRestOperate", request);
        // On failure the status returns to NONE, and the failed GetSolrenexStatusCommand goes to
        // the sender listener, since this class has no sink field.
        if (null == tag) {
            job.status = JobState.NONE;
            GetSolrenexStatusCommand step = new
                    GetSolrenexStatusCommand(false, job, "sendOperationFailed");
            sender.onSuccess(step);
        }
    }

    public ReinsStatusOperation(int i) {
        super(i);
    }

}
