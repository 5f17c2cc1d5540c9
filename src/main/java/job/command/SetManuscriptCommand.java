/*
 * Carries one job for SET_MANUSCRIPT, with the argument and silent flag; the job type is derived
 * through jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class SetManuscriptCommand extends SingleJobCommand {
    public SetManuscriptCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.SET_MANUSCRIPT;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
