/*
 * List command for UPDATE_JOBLIST_SETTING that carries an array of jobs, with the job type
 * supplied by the caller instead of derived.
 */
package job.command;

import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.state.JobAction;

public final class UpdateJoblistSettingCommand extends JobListCommand {
    public UpdateJoblistSettingCommand(boolean silent, PrintJob[] jobs, JobType jobType) {
        this.commandType = JobAction.UPDATE_JOBLIST_SETTING;
        this.silent = silent;
        this.jobs = jobs;
        this.jobType = jobType;
    }
}
