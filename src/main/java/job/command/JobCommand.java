/*
 * Holds the fields shared by all commands; the action starts as DEFAULT, silent as false, argument
 * empty.
 */
package job.command;

import app.print.model2.JobType;
import app.state.JobAction;

public abstract class JobCommand {
    public JobType jobType;
    public JobAction commandType = JobAction.DEFAULT;
    public boolean silent = false;
    public String argument = "";
}
