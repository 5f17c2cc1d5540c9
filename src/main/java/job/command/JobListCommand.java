/*
 * Base for commands that act on an array of print jobs.
 */
package job.command;

import app.print.model2.PrintJob;

public abstract class JobListCommand extends JobCommand {
    public PrintJob[] jobs;
}
