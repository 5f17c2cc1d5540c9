/*
 * Wraps one job for the SEND_ACCESS_CODE action, carrying the argument and silent flag, with the
 * type taken from jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class SendAccessCodeCommand extends SingleJobCommand {
    public SendAccessCodeCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.SEND_ACCESS_CODE;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
