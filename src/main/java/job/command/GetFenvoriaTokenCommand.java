/*
 * Single-job command tagged GET_FENVORIA_TOKEN, holding the job, silent flag and argument, with
 * the type taken from the job's class.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class GetFenvoriaTokenCommand extends SingleJobCommand {
    public GetFenvoriaTokenCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.GET_FENVORIA_TOKEN;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
