/*
 * Wraps one job for the PERFORM_JOB action; the job type comes from the job's class, and the
 * argument and silent flag are kept.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class PerformJobCommand extends SingleJobCommand {
    public PerformJobCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.PERFORM_JOB;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
