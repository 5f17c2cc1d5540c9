/*
 * Single-job command for GET_DEVICE_INFO, keeping the job, silent flag and argument, with the type
 * taken from jobTypeOf.
 */
package job.command;

import app.print.model2.PrintJob;
import app.state.JobAction;

public final class GetDeviceInfoCommand extends SingleJobCommand {
    public GetDeviceInfoCommand(boolean silent, PrintJob job, String argument) {
        this.commandType = JobAction.GET_DEVICE_INFO;
        this.silent = silent;
        this.job = job;
        this.jobType = jobTypeOf(job);
        this.argument = argument;
    }
}
