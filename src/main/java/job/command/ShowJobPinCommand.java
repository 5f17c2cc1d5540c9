/*
 * Single-job command for SHOW_JOB_PIN, keeping the job, silent flag and argument, with the type
 * taken from the job's class.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class ShowJobPinCommand extends SingleJobCommand {
    public ShowJobPinCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.SHOW_JOB_PIN;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
