/*
 * Requests the job list for one JobType, using request code 3 and the GET_JOBLIST action.
 */
package app.job2;

import arc.network.ActionRequest;

import app.print.model2.JobType;
import app.state.JobAction;

public final class GetJobListCommand extends ActionRequest {
    public final JobType jobType;

    public GetJobListCommand(JobType type) {
        super(3);
        action = JobAction.GET_JOBLIST;
        jobType = type;
    }
}
