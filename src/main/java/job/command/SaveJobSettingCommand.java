/*
 * Single-job command for SAVE_JOB_SETTING that takes no argument, so the argument keeps its empty
 * default.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class SaveJobSettingCommand extends SingleJobCommand {
    public SaveJobSettingCommand(boolean silent, PrintJob job) {
        this.commandType = JobAction.SAVE_JOB_SETTING;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
    }
}
