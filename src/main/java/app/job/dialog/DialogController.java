package app.job.dialog;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import app.dialog.ConfigDialog;
import app.dialogbase.BaseDialogFragment;
import app.job.JobData;
import app.print.model2.PrintJob;

/**
 * One job dialog: shows a ConfigDialog built from its params and hands the button result to the
 * handler that is set (listener, access code, RAP password or scan continue).
 */
public final class DialogController
{
    public static final class DialogParams
    {
        public String title;
        public String message;
        public String positiveButton;
        public String negativeButton;
        public PrintJob job;
        public JobData service;
        public int contentViewId;
        public PrintJob[] jobs;
    }

    public interface DialogActionListener
    {
        void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData);

        void onCancelAction(PrintJob jobData, JobData printData);
    }

    public interface AccessCodeHandler extends DialogActionListener
    {
    }

    public interface RapPasswordHandler extends DialogActionListener
    {
    }

    public interface ScanContinueHandler extends DialogActionListener
    {
    }

    public final DialogParams params;
    public final PrintJob job;
    public final JobData service;
    public final int contentViewId;
    public final PrintJob[] jobs;

    public DialogActionListener listener;
    public AccessCodeHandler accessCodeHandler;
    public RapPasswordHandler rapPasswordHandler;
    public ScanContinueHandler scanContinueHandler;

    public ConfigDialog activeDialog;
    public ConfigDialog savedDialog;
    public String tag;

    public DialogController(DialogParams dialogParams)
    {
        params = dialogParams;
        job = dialogParams.job;
        service = dialogParams.service;
        contentViewId = dialogParams.contentViewId;
        jobs = dialogParams.jobs;
    }

    public void showDialog(FragmentManager manager, String dialogTag)
    {
        tag = dialogTag;
        activeDialog = ConfigDialog.newWithTitles(new ResultHandler(), params.title, params.message,
                params.positiveButton, params.negativeButton, contentViewId, false, false);
        activeDialog.showDialog(manager, dialogTag);
    }

    /** The first handler that is set, in the order listener, access code, RAP password, scan continue. */
    public DialogActionListener handler()
    {
        if (listener != null)
        {
            return listener;
        }
        if (accessCodeHandler != null)
        {
            return accessCodeHandler;
        }
        return rapPasswordHandler != null ? rapPasswordHandler : scanContinueHandler;
    }

    /**
     * Result 1 (positive) performs, 2 (negative or back) cancels; 0, a dismissal by code, does
     * nothing. Results of other dialogs built with this handler are not the job's.
     */
    public final class ResultHandler extends BaseDialogFragment implements ConfigDialog.ResultListener
    {
        @Override
        public void onShown(String tagStr, AlertDialog dialog)
        {
        }

        @Override
        public void onDismissed(int result, String tagStr)
        {
            DialogActionListener h = handler();
            if (h == null || tagStr == null || !tagStr.equals(tag))
            {
                return;
            }
            if (result == 1)
            {
                h.onPerformAction(activeDialog != null ? activeDialog.getDialog() : null, job, service);
            }
            else if (result == 2)
            {
                h.onCancelAction(job, service);
            }
        }
    }
}
