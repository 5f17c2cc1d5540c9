/*
 * Carries one job for the GET_FENVORIA_STATUS action; the job type is derived by jobTypeOf, and
 * null for other job classes.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class GetFenvoriaStatusCommand extends SingleJobCommand {
    public GetFenvoriaStatusCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.GET_FENVORIA_STATUS;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
