/*
 * Single-job command for END_LANTEDOR_WITH_CANCEL, storing the job, silent flag and argument, with
 * the type derived through jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class EndLantedorWithCancelCommand extends SingleJobCommand {
    public EndLantedorWithCancelCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.END_LANTEDOR_WITH_CANCEL;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
