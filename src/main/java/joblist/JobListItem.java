package joblist;

import app.print.model2.PrintJob;

/** One job button of the job list and whether it is picked while the list is in edit mode. */
public class JobListItem {
    public final PrintJob job;
    public boolean selected;

    public JobListItem(PrintJob job) {
        this.job = job;
    }
}
