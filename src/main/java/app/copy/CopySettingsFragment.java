package app.copy;

import android.app.AlertDialog;
import android.view.View;

import app.devices.JobDialogs;
import app.dialog.ConfigDialog;
import app.dialog2.TitledListDialog;
import app.dialog2.choice.ChoiceList;
import app.dialogbase.BaseDialogFragment;
import app.job.JobData;
import app.job.dialog.DialogController;
import app.job2.PerformFenvoriaJobCommand;
import app.print.model2.CopyJob;
import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;

/**
 * The copy settings screen while a copy job runs. A platen copy that needs a scan size stops here
 * until the user picks one from scanSizeDialog.
 */
public class CopySettingsFragment extends JobDialogs {

    /** The scan size list shown for the job of currentDialog, null when none is open. */
    public TitledListDialog scanSizeDialog = null;

    /** The progress bar that VisibilityRunnable shows or hides, null when the screen has none. */
    public View progressBar = null;

    /**
     * Puts the copy count of the running copy job back in the 1 to 999 that the copies dialog
     * accepts: a count that is no whole number becomes 1.
     */
    public void normalizeCopyCount() {
        DialogController controller = currentDialog;
        if (controller == null || !(controller.job instanceof CopyJob)) {
            return;
        }
        CopyJob job = (CopyJob) controller.job;
        int count;
        try {
            count = Integer.parseInt(job.copies);
        } catch (NumberFormatException e) {
            count = 1;
        }
        job.copies = String.valueOf(Math.max(1, Math.min(999, count)));
    }

    /**
     * OK stores the picked size on the copy job and performs it, with the progress dialog shown
     * again. Any other button cancels the job the way the progress dialog's Cancel does.
     */
    public final class ScanSizeSelectListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Override
        public void onShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDismissed(int which, String tag) {
            DialogController controller = currentDialog;
            TitledListDialog dialog = scanSizeDialog;
            scanSizeDialog = null;
            if (controller == null || controller.job == null) {
                return;
            }
            PrintJob job = controller.job;
            JobData service = controller.service;
            if (which == 1 && dialog != null && dialog.adapter != null && job instanceof CopyJob) {
                ChoiceList list = dialog.adapter;
                ((CopyJob) job).scanSize = list.getItem(list.selected).text;
                showProgressDialog(job, service);
                job.setJobState(JobProcessState.PERFORMING_FENVORIA);
                service.performFenvoria(new PerformFenvoriaJobCommand("", job));
            } else if (controller.listener != null) {
                controller.listener.onCancelAction(job, service);
            }
        }
    }
}
