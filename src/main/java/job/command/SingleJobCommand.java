/*
 * Base for commands on a single print job. jobTypeOf maps CopyJob to Copy, FaxJob to Fax and
 * SendJob to Send; any other job class, or null, gives null.
 */
package job.command;

import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;

public abstract class SingleJobCommand extends JobCommand {
    public PrintJob job;

    public static JobType jobTypeOf(PrintJob job) {
        if (job instanceof CopyJob) {
            return JobType.Copy;
        }
        if (job instanceof FaxJob) {
            return JobType.Fax;
        }
        if (job instanceof SendJob) {
            return JobType.Send;
        }
        return null;
    }
}
