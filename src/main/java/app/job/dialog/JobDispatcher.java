/*
 * Turns job events into device requests, device commands and dialogs. Permission checks, device
 * info and job PINs are wrapped in request objects and submitted through the EnumMapConstructor
 * instance against one of the JobData fields. Operations are ended, performed or listed through
 * JobData command methods. Results go to whichever fragment getVisibleFragment finds, provided it
 * implements JobDialogs. Job lists reach ScreenRouter as a map keyed by job type and index.
 * Failures in submitting, ending or navigating are logged through CNMLACmnLog and are not passed
 * back to the caller.
 */
package app.job.dialog;

import app.concurrent.EnumMapConstructor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.copy.CopySettingsFragment;
import app.devices.JobDialogs;
import app.dialog2.TitledListDialog;
import app.job.JobData;
import job.SylphCopyResult;
import job.SylphManuscriptResult;
import app.job2.EndLanteDorCommand;
import app.job2.EndFenvoriaCommand;
import app.job2.GetJobListCommand;
import app.job2.PerformFenvoriaJobCommand;
import job.SylphStatusResult;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import app.printer.ui.FunctionItemClickHandler;
import app.send.SendSettingFragment;
import app.state.JobAction;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.lang.ref.Reference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

public final class JobDispatcher
{
    /**
     * Source of the request targets (jobOptions, reinsDetails, jobConfig) and of the end, perform
     * and job-list commands; it is also handed to each dialog that is shown.
     */
    public final JobData controller;
    public AvailabilityListener listener = null;
    public FunctionItemClickHandler.AvailabilityCallback callback = null;
    /** The Fenvoria/Lantedor availability check under way, read when its result arrives. */
    public AvailabilityListener availabilityListener = null;

    /** The handler that asked for the availability check and the device it asked about. */
    public static final class AvailabilityListener
    {
        public FunctionItemClickHandler owner;
        public jp.co.fenrovex.android.cnml.device.CNMLDevice device;
    }
    /**
     * Bound to the main looper in the constructor, whichever thread builds this dispatcher.
     */
    @NonNull
    public final Handler handler;

    /**
     * Finds the fragment the user sees: it takes the activity from
     * ScreenRouter.navigator.activityRef and returns the first non-null visible fragment in that
     * activity's support fragment manager list. It returns null when there is no reference, the
     * reference is cleared or no fragment is visible. When two fragments are visible, the one
     * earlier in getFragments order wins.
     */
    public static Fragment getVisibleFragment()
    {
        FragmentManager fragmentManager = null;

        // Get the activity
        Reference hActivity = ScreenRouter.navigator.activityRef;
        // The referent is cast to MainActivity, so any other activity held there throws
        // ClassCastException to the caller.
        FragmentActivity activity = (hActivity != null) ? (MainActivity) hActivity.get() : null;

        if (activity != null)
        {
            fragmentManager = activity.getSupportFragmentManager();
        }

        // Iterate active fragments
        List<Fragment> fragments = (fragmentManager != null) ? fragmentManager.getFragments() : null;
        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                if (fragment != null && fragment.isVisible())
                {
                    return fragment;
                }
            }
        }

        return null;
    }

    public  JobDispatcher(JobData controller_)
    {
        controller = controller_;
        handler =new Handler(Looper.getMainLooper());
    }

    /**
     * Submits a CHECK_JOB_PERMISSION request for the job against controller.jobOptions. The inner
     * catch logs against the controller and rethrows, and the outer catch logs again against this
     * dispatcher. The exception never reaches the caller, so a failed submit leaves only the two
     * log lines.
     */
    public final void checkJobPermission(PrintJob job)
    {
        try
        {
            JobData controller = this.controller;
            SylphCopyResult request = new SylphCopyResult(3);
            request.action = JobAction.CHECK_JOB_PERMISSION;
            request.job = job;
            try
            {
                EnumMapConstructor.getInstance().submitJob(controller.jobOptions, request);
            }
            catch (Exception e)
            {
                CNMLACmnLog.outObjectError(controller, "checkJobPermission", e.getMessage());
                throw e;
            }
        }
        catch (Exception e)
        {
            CNMLACmnLog.outObjectError(this, "updateCheckJobPermission", e.getMessage());
        }
    }

    /**
     * Ends the rein for the job whether or not the default device is supported, unlike
     * dispatchJobEvent, then asks the visible JobDialogs fragment for the success dialog. A failed
     * end is only logged, and with no visible JobDialogs fragment nothing is shown.
     */
    public final void dispatchJobResult(PrintJob job)
    {
        JobData controller = this.controller;

        try
        {
            controller.endReins(new EndLanteDorCommand((job)));
        }
        catch (Exception e)
        {
            CNMLACmnLog.out(e);
        }

        PrintJob jobResult = job;

        final Fragment fragment = getVisibleFragment();
        if (fragment instanceof JobDialogs)
        {
            // For a SendJob, the visible JobDialogs fragment must also be a
            // SendSettingFragment, or the cast throws.
            if (jobResult instanceof SendJob)
            {
                ((SendSettingFragment)fragment).showJobSuccessDialog(jobResult, controller);
            }
            else
            {
                ((JobDialogs)fragment).showJobSuccessDialog(jobResult, controller);
            }
        }
    }

    /**
     * Shows the perform confirmation for the job on the visible JobDialogs fragment without
     * sending any device command; no dialog appears if no such fragment is visible.
     */
    public final void dispatchJobSelected(PrintJob job)
    {
        JobData controller = this.controller;
        PrintJob jobResult = job;
        final Fragment fragment = getVisibleFragment();
        if (fragment instanceof JobDialogs)
        {
            if (jobResult instanceof SendJob)
            {
                ((SendSettingFragment)fragment).showPerformConfirmationDialog(jobResult, controller);
            }
            else
            {
                ((JobDialogs)fragment).showPerformConfirmationDialog(jobResult, controller);
            }
        }
    }

    /**
     * The Fenvoria operation is ended only when the default device supports it. The conflict dialog
     * is picked by job class; a job that is not Send, Fax or Copy shows nothing.
     */
    public final void sendJobEvent(PrintJob job, Map<String, String> jobMap)
    {
        JobData controller = this.controller;
        PrintJob jobResult = job;
        // Without default-device support no end command is sent at all, unlike dispatchJobEvent,
        // which falls back to ending the rein.
        if (PrintJob.isDefaultDeviceSupported())
        {
            try
            {
                controller.endFenvoriaOperation(new EndFenvoriaCommand((jobResult)));
            }
            catch (Exception e)
            {
                // Only logged, so the conflict dialog below still appears after a failed end.
                CNMLACmnLog.out(e);
            }
        }
        final Fragment fragment = getVisibleFragment();
        if (fragment instanceof JobDialogs)
        {
            if (jobResult instanceof SendJob)
            {
                ((SendSettingFragment)fragment).showConflictError(jobResult , JobType.Send, jobMap);
            }
            else if (jobResult instanceof FaxJob)
            {
                ((JobDialogs)fragment).showConflictError(jobResult, JobType.Fax, jobMap);
            }
            else if (jobResult instanceof CopyJob)
            {
                ((JobDialogs)fragment).showConflictError(jobResult, JobType.Copy, jobMap);
            }
        }
    }

    /**
     * Ends exactly one of the Fenvoria operation or the rein, depending on device support, then shows
     * the message. A failed end is logged and does not block the dialog.
     */
    public final void dispatchJobEvent(String message, PrintJob job)
    {
        boolean isFenvoriaSupported;
        isFenvoriaSupported = PrintJob.isDefaultDeviceSupported();
        JobData controller = this.controller;
        PrintJob jobResult = job;
        if (isFenvoriaSupported)
        {
            try
            {
                controller.endFenvoriaOperation(new EndFenvoriaCommand((jobResult)));
            }
            catch (Exception e)
            {
                CNMLACmnLog.out(e);
            }
        }
        else
        {
            try
            {
                controller.endReins(new EndLanteDorCommand((jobResult)));
            }
            catch (Exception e)
            {
                CNMLACmnLog.out(e);
            }
        }
        final Fragment fragment = getVisibleFragment();
        if (fragment instanceof JobDialogs)
        {
            if (jobResult instanceof SendJob)
            {
                ((SendSettingFragment)fragment).showMessageDialog(jobResult, controller, message);
            }
            else
            {
                ((JobDialogs)fragment).showMessageDialog(jobResult, controller, message);
            }
        }
    }

    /**
     * Shows the progress dialog for the job on the visible JobDialogs fragment; no device command
     * is sent.
     */
    public final void refreshJobFragment(PrintJob job)
    {
        PrintJob jobResult = job;
        JobData controller = this.controller;
        Fragment fragment = getVisibleFragment();
        if (fragment instanceof JobDialogs)
        {
            if (jobResult instanceof SendJob)
            {
                ((SendSettingFragment)fragment).showProgressDialog(jobResult, controller);
            }
            else
            {
                ((JobDialogs)fragment).showProgressDialog(jobResult, controller);
            }
        }
    }

    /**
     * Submits a GET_DEVICE_INFO request for the job against controller.reinsDetails, with the same
     * log-and-rethrow handling as checkJobPermission, so failures only reach the log.
     */
    public final void requestDeviceInfo(PrintJob job)
    {
        try
        {
            JobData controller = this.controller;
            SylphManuscriptResult request = new SylphManuscriptResult(3);
            request.action = JobAction.GET_DEVICE_INFO;
            request.job = job;
            try
            {
                EnumMapConstructor.getInstance().submitJob(controller.reinsDetails, request);
            }
            catch (Exception e)
            {
                CNMLACmnLog.outObjectError(controller, "getFenvoriaDeviceInfo", e.getMessage());
                throw e;
            }
        }
        catch (Exception e)
        {
            CNMLACmnLog.outObjectError(this, "updateGetDeviceInfo", e.getMessage());
        }
    }

    /**
     * Packs the jobs into a map for the job list screen and navigates MainActivity to
     * APPOLON001_JOBLIST. The map holds "JobType", "Contoller" and one entry per job, keyed by
     * type name plus index: two Copy jobs give "CopyJob0" and "CopyJob1".
     */
    public final void showCopyFaxSendJobList(PrintJob[] jobs, JobType jobType)
    {
        try
        {
            Map<String, Object> hMap = new HashMap<>();
            hMap.put("JobType", jobType);
            hMap.put("Contoller", controller);
            // Each array element must be of the class that matches jobType. A mismatch or a null
            // array throws, is caught below, and no navigation happens. Any job type other than
            // Copy, Fax or Send logs and returns before navigating.
            switch (jobType)
            {
                case Copy:
                    for (int i = 0; i < jobs.length; i++)
                    {
                        hMap.put("CopyJob" + i, (CopyJob) jobs[i]);
                    }
                    break;
                case Fax:
                    for (int i = 0; i < jobs.length; i++)
                    {
                        hMap.put("FaxJob" + i, (FaxJob) jobs[i]);
                    }
                    break;
                case Send:
                    for (int i = 0; i < jobs.length; i++)
                    {
                        hMap.put("SendJob" + i, (SendJob) jobs[i]);
                    }
                    break;
                default:
                    CNMLACmnLog.outObjectInfo(3,this,"updateJobListFragment", "Error Occurred.");
                    return;
            }
            ScreenRouter navigator = ScreenRouter.navigator;
            Reference activityRef = navigator.activityRef;
            // With no activity reference, or a cleared one, the navigator receives null as the
            // activity.
            navigator.navigate(activityRef != null ? (MainActivity) activityRef.get() : null, ScreenRouter.ScreenType.APPOLON001_JOBLIST, hMap);
        }
        catch (Exception e)
        {
            CNMLACmnLog.outObjectError(this,"updateJobListFragment", e.getMessage());
        }
    }

    /**
     * Builds the same map as showCopyFaxSendJobList but hands it to navigateWithArgs, which here
     * gets no activity or screen type. The same type rules and failure handling apply.
     */
    public final void showJobListSetting(PrintJob[] jobs, JobType jobType)
    {
        try
        {
            Map<String, Object> hMap = new HashMap<>();
            hMap.put("JobType", jobType);
            hMap.put("Contoller", controller);
            switch (jobType)
            {
                case Copy:
                    for (int i = 0; i < jobs.length; i++)
                    {
                        hMap.put("CopyJob" + i, (CopyJob) jobs[i]);
                    }
                    break;
                case Fax:
                    for (int i = 0; i < jobs.length; i++)
                    {
                        hMap.put("FaxJob" + i, (FaxJob) jobs[i]);
                    }
                    break;
                case Send:
                    for (int i = 0; i < jobs.length; i++)
                    {
                        hMap.put("SendJob" + i, (SendJob) jobs[i]);
                    }
                    break;
                default:
                    CNMLACmnLog.outObjectInfo(3, this,"updateJobListFragment", "Error Occurred.");
                    return;
            }
            ScreenRouter.navigator.navigateWithArgs(hMap);
        }
        catch (Exception e)
        {
            CNMLACmnLog.outObjectError(this,"updateJobListSettingFragment", e.getMessage());
        }
    }

    /**
     * Maps the job's class to a JobType, testing Copy, then Fax, then Send, and asks the
     * controller for that type's job list. A job of any other class, or null, is logged and no
     * request is sent.
     */
    public final void showJobSetting(PrintJob job)
    {
        try
        {
            JobType jobType;
            if (job instanceof CopyJob)
            {
                jobType = JobType.Copy;
            }
            else
            {
                if (job instanceof FaxJob)
                {
                    jobType = JobType.Fax;
                }
                else
                {
                    if (job instanceof SendJob)
                    {
                        jobType = JobType.Send;
                    }
                    else
                    {
                        CNMLACmnLog.outObjectInfo(3, this,"updateJobSettingFragment", "Error Occurred.");
                        return;
                    }
                }
            }
            controller.getJobList(new GetJobListCommand(jobType));
        }
        catch (Exception e)
        {
            CNMLACmnLog.outObjectError(this,"updateJobSettingFragment", e.getMessage());
        }
    }

    /**
     * Submits a SHOW_JOB_PIN request for the job against controller.jobConfig, logging and
     * swallowing failures as checkJobPermission does.
     */
    public final void showJobPin(PrintJob job)
    {
        try
        {
            JobData controller = this.controller;
            SylphStatusResult request = new SylphStatusResult(3);
            request.action = JobAction.SHOW_JOB_PIN;
            request.job = job;
            try
            {
                EnumMapConstructor.getInstance().submitJob(controller.jobConfig, request);
            }
            catch (Exception e)
            {
                CNMLACmnLog.outObjectError(controller, "showJobPin", e.getMessage());
                throw e;
            }
        }
        catch (Exception e)
        {
            CNMLACmnLog.outObjectError(this, "updateShowJobPin", e.getMessage());
        }
    }

    /**
     * Hands the job to the controller wrapped in a PerformFenvoriaJobCommand; any exception is
     * logged and not rethrown.
     */
    public final void performFenvoria(PrintJob job)
    {
        try
        {
            controller.performFenvoria(new PerformFenvoriaJobCommand("", job));
        }
        catch (Exception e)
        {
            CNMLACmnLog.outObjectError(this,"updatePerformFenvoria", e.getMessage());
        }
    }

    /**
     * Opens the scan size list dialog only when a CopySettingsFragment is visible, its
     * dialogLocked flag is false, its activity fragment manager exists and no fragment tagged
     * APPOLON_SCAN_SIZE_SELECT_TAG is present, so repeated calls show one dialog. Nothing here
     * catches exceptions, so job and job.warnings must be non-null.
     */
    public final void showScanSizeSelect(PrintJob job)
    {
        final Fragment fragment = getVisibleFragment();
        if (fragment instanceof CopySettingsFragment)
        {
            CopySettingsFragment copySettings = (CopySettingsFragment) fragment;
            FragmentManager fragmentManager = copySettings.getActivityFragmentManager();
            if (!copySettings.dialogLocked)
            {
                // The dialog that was current before this call is saved so it can be dismissed
                // once the scan size dialog has been shown.
                DialogController dialogState = copySettings.currentDialog;
                // Only show the scan size dialog if it is not already displayed
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag("APPOLON_SCAN_SIZE_SELECT_TAG") == null)
                {
                    CopySettingsFragment.ScanSizeSelectListener selectListener = copySettings.new ScanSizeSelectListener();
                    // The warnings become the list entries, so each element must be a String or
                    // toArray throws ArrayStoreException.
                    String[] scanSizes = (String[]) job.warnings.toArray(new String[0]);
                    TitledListDialog dialog = new TitledListDialog();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Listener", selectListener);
                    bundle.putInt("TitleID", R.string.job_dispatcher_title);
                    bundle.putInt("PositiveButtonTitleID", R.string.ok);
                    bundle.putInt("NegativeButtonTitleID", R.string.cancel);
                    bundle.putInt("ContentView", R.layout.dialog_job_dispatcher);
                    if (scanSizes != null)
                    {
                        bundle.putStringArray("ListStrings", scanSizes);
                    }
                    dialog.setArguments(bundle);
                    copySettings.scanSizeDialog = dialog;
                    dialog.showDialog(fragmentManager, "APPOLON_SCAN_SIZE_SELECT_TAG");
                    JobDialogs.dismissDialog(dialogState);
                }
            }
        }
    }
}
