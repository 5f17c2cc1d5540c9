/*
 * Wraps one print job for the CHECK_JOB_PERMISSION action; the job type comes from the job's class
 * through jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class CheckJobPermissionCommand extends SingleJobCommand {
    public CheckJobPermissionCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.CHECK_JOB_PERMISSION;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
