/*
 * Wraps one job for GET_SOLRENEX_STATUS; the job type is derived from the job's class through
 * jobTypeOf, with the argument kept.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class GetSolrenexStatusCommand extends SingleJobCommand {
    public GetSolrenexStatusCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.GET_SOLRENEX_STATUS;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
