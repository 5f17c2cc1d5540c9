/*
 * Shuts down a job's lantedor locally. Polling stops, the status is reset to NONE and the label is
 * cleared. The user is then logged out, and a silent END_LANTEDOR PlainJobCommand carrying the job
 * is sent to the sink.
 */
package jobrest;

import app.concurrent.JobEventListener;
import app.job.JobStatusListener;
import app.mobilelogin.LoginStateListener;
import app.mobilelogin.MobileLoginService;
import app.print.model2.JobState;
import app.print.model2.PrintJob;
import app.state.JobAction;
import job.command.PlainJobCommand;
import job.command.SingleJobCommand;

/**
 * Ends a lantedor with no network request, so this path has no failure branch.
 */
public final class ReinsEndJobHandler extends JobEventListener {

    public LoginStateListener sink;

    public JobStatusListener jobSender;
    public MobileLoginService jobState;

    @Override
    public final void onJobUpdated(final PrintJob job) {
        jobSender.stopPolling(job);
        job.status = JobState.NONE;
        job.label = null;
        jobState.logout(job);
        PlainJobCommand step = new PlainJobCommand();
        step.commandType = JobAction.END_LANTEDOR;
        step.silent = true;
        step.job = job;
        // The job type is derived from the job itself, and no argument is attached.
        step.jobType = SingleJobCommand.jobTypeOf(job);
        step.argument = null;
        sink.onSuccess(step);
    }

    public ReinsEndJobHandler(int i) {
        super(i);
    }
}
