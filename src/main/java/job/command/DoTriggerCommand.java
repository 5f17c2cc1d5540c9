/*
 * Single-job command tagged DO_TRIGGER, holding the job, silent flag, argument and the type
 * derived by jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class DoTriggerCommand extends SingleJobCommand {
    public DoTriggerCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.DO_TRIGGER;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
