/*
 * Runnable that shows a fixed snackbar message on the currently visible fragment, then asks the
 * dispatcher's controller to reload the job list for the stored job type. Any exception from
 * either step is logged instead of being thrown.
 */
package app.job.dialog;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.job2.GetJobListCommand;
import app.print.model2.JobType;
import app.printer.ui.UiUtils;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class JobSettingSnackbarTask
    implements Runnable
{

	public final JobDispatcher owner;
	
    public final JobType jobType;

    public JobSettingSnackbarTask(JobDispatcher registry, JobType jobtype)
    {
        owner = registry;
        jobType = jobtype;
    }

    @Override
    public final void run()
    {
        JobDispatcher registry = owner;
        try
        {
            Fragment item = JobDispatcher.getVisibleFragment();
            // With no visible fragment, or a fragment whose view is not yet created, the snackbar
            // is skipped but the job list reload still runs.
            if (item != null && item.getView() != null)
            {
                Context context = MyApplication.getAppContext();
                UiUtils.postSnackbar(item.getView(), context.getString(R.string.job_setting_snackbar_task_text));
            }

            GetJobListCommand command = new GetJobListCommand(jobType);
            // The reload is limited to the single JobType given to the constructor.
            registry.controller.getJobList(command);
        }
        catch (Exception exception)
        {
            // If the snackbar step throws, the job list reload below it never runs.
            CNMLACmnLog.outObjectError(this, "updateJobSettingSnackbar", exception.getMessage());
        }
    }
}
