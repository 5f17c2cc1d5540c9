/*
 * Wraps one job for the GENERATE_SOLRENEX action, with the argument and silent flag; the type is
 * derived from the job's class.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class GenerateSolrenexCommand extends SingleJobCommand {
    public GenerateSolrenexCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.GENERATE_SOLRENEX;
        this.silent = silent;
        this.job = job;
        this.argument = argument;
        this.jobType = jobTypeOf(job);
    }
}
