/*
 * Carries one job for the END_FENVORIA action; the type is derived from the job's class, and null
 * for other job classes.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class EndFenvoriaCommand extends SingleJobCommand {
    public EndFenvoriaCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.END_FENVORIA;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
