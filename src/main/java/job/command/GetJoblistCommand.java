/*
 * List command for GET_JOBLIST; the caller passes the job type directly instead of having it
 * derived from the jobs.
 */
package job.command;

import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.state.JobAction;

public final class GetJoblistCommand extends JobListCommand {
    public GetJoblistCommand(boolean silent, PrintJob[] jobs, JobType jobType) {
        this.commandType = JobAction.GET_JOBLIST;
        this.silent = silent;
        this.jobs = jobs;
        this.jobType = jobType;
    }
}
