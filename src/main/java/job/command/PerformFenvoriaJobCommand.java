/*
 * Single-job command for PERFORM_FENVORIA_JOB, carrying the job, silent flag and argument, with
 * the type derived by jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class PerformFenvoriaJobCommand extends SingleJobCommand {
    public PerformFenvoriaJobCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.PERFORM_FENVORIA_JOB;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
