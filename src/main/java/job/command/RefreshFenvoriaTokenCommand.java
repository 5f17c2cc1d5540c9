/*
 * Carries one job for REFRESH_FENVORIA_TOKEN, with the silent flag and argument; the type is
 * derived from the job's class through jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class RefreshFenvoriaTokenCommand extends SingleJobCommand {
    public RefreshFenvoriaTokenCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.REFRESH_FENVORIA_TOKEN;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
