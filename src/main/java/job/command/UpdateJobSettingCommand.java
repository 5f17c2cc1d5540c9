/*
 * Single-job command for UPDATE_JOB_SETTING that takes no argument, so the argument stays empty;
 * the type is derived through jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class UpdateJobSettingCommand extends SingleJobCommand {
    public UpdateJobSettingCommand(boolean silent, PrintJob job) {
        this.commandType = JobAction.UPDATE_JOB_SETTING;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
    }
}
