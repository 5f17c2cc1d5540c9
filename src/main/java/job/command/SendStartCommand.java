/*
 * Single-job command tagged SEND_START, holding the job, silent flag and argument, with the type
 * derived from the job's class.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class SendStartCommand extends SingleJobCommand {
    public SendStartCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.SEND_START;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
