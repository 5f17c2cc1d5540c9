/*
 * Single-job command for the CANCEL_FENVORIA_JOB action, carrying the job, silent flag and
 * argument, with the type taken from jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class CancelFenvoriaJobCommand extends SingleJobCommand {
    public CancelFenvoriaJobCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.CANCEL_FENVORIA_JOB;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
