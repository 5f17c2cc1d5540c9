/*
 * Starts performing a job. A job that passes the status check gets a SolreNexProgressRequest
 * queued on the ReinsRestOperate queue with the session hub as listener. A failed enqueue resets
 * the job to NONE, stops its polling and reports a failed PerformJobCommand to the sink.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.JobStatusListener;
import app.job.dialog.TaskCallbackHub;
import app.solrenex.SolreNexProgressRequest;
import app.lantedor.LantedorDocument;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import app.state.ReinsSessionHolder;
import job.command.PerformJobCommand;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;

/**
 * Only a job in POSSIBLE_PERFORM_LANTEDOR may be performed. Any other status is rejected before
 * anything is queued.
 */
public final class ReinsPerformHandler extends JobEventListener {

    public LantedorDocument sink;

    public ReinsSessionHolder session;

    public JobStatusListener sender;

    /**
     * Synchronized on this handler, so overlapping calls run the check and the enqueue one at a
     * time.
     */
    @Override
    public final synchronized void onJobUpdated(final PrintJob job) {
        if (job.status != JobState.POSSIBLE_PERFORM_LANTEDOR) {
            sink.onSuccess(new PerformJobCommand(false, job, "incorrectJobDataStatus"));
            return;
        }
        TaskCallbackHub api = (TaskCallbackHub) this.session;
        String base = TaskCallbackHub.getSecureBaseUrl();
        SolreNexProgressRequest request = new SolreNexProgressRequest(base, job);
        request.listener = api;
        Object tag = CNMLOperationManager.addOperation("ReinsRestOperate", request);
        boolean failure = (null == tag);
        // paused is set after the enqueue whether or not it succeeded, and it stays true on the
        // failure path too.
        job.paused = true;
        if (failure) {
            job.status = JobState.NONE;
            sender.stopPolling(job);
            PerformJobCommand step = new
                    PerformJobCommand(false, job, "sendOperationFailed");
            sink.onSuccess(step);
        }
    }

    public ReinsPerformHandler(int i) {
        super(i);
    }

}
