/*
 * Builds and shows the modal dialogs that take a copy, fax or send job through connecting,
 * confirmation, progress, sending and completion, and routes each button back into the JobData
 * service passed in. Most show methods follow one pattern: they return while dialogLocked is set,
 * skip if a fragment with their tag is already shown, fill DialogParams, create a new
 * DialogController, dismiss the previous controller and show the new one. currentDialog holds the
 * step dialog of the running job, while pendingDialog holds blocking prompts that set dialogLocked
 * until their button clears it. Handlers pick fenvoria commands when
 * PrintJob.isDefaultDeviceSupported() is true and reins commands otherwise.
 */
package app.devices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.CheckBox;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;
import java.util.Objects;

import app.analytics.AnalyticsLogger;
import app.concurrent.EnumMapConstructor;
import app.dialog.ConfigDialog;
import app.dialog2.ConflictSettingsDialog;
import app.dialogbase.BaseDialogFragment;
import app.job.JobData;
import app.job.dialog.DialogController;
import app.job2.CancelFenvoriaJobCommand;
import app.job2.EndLanteDorCommand;
import app.job2.EndLanteDorWithCancelCommand;
import app.job2.EndFenvoriaCommand;
import app.job2.GenerateSolreNexCommand;
import app.job2.GetFenvoriaTokenCommand;
import app.job2.JobResultHolderU;
import app.job2.PerformJobCommand;
import app.job2.PerformFenvoriaJobCommand;
import app.lantedor.CanonDevice;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobProcessState;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;
import app.print3.FeatureKey;
import app.printer4.PrintHelper;
import app.state.JobAction;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import print.ui.PrintJobController;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;

/**
 * Dialogs are shown through the inherited getActivityFragmentManager and the fragment's context.
 * The public fields below are shared with the anonymous handlers, which read and write them after
 * the show method has returned.
 */
public class JobDialogs extends CmsListFragment {
  /**
   * Passed as params.jobs only to the two printing-path dialogs (job complete and printer check).
   * Every other dialog leaves that parameter unset.
   */
  public PrintJob[] jobs;
  /**
   * Controller of the step dialog on screen. Each step method saves it, replaces it and then
   * dismisses the saved one. The prompt methods and showConflictError dismiss it but keep the
   * reference.
   */
  public DialogController currentDialog = null;
  /**
   * Controller of the latest lock-setting prompt (message, access-code, RAP or certificate). Step
   * methods never dismiss it, because they only dismiss the saved currentDialog.
   */
  public DialogController pendingDialog = null;
  /**
   * Cleared when a job finishes or a dialog is cancelled. No method shown here sets it to true.
   */
  public boolean busy = false;
  /**
   * While true, every show method returns at once, so a blocking prompt cannot be replaced.
   * showConflictError, showMessageDialog and the three prompts set it; their buttons and
   * ConflictErrorHandler.onDismissed clear it.
   */
  public boolean dialogLocked = false;

  /**
   * Must be non-null by the time a button of the certificate dialog is pressed, since both of its
   * handlers call notifyListener on it directly. True means continue; false means cancel or a
   * device that is not a CanonDevice.
   */
  public PrintJobController certificateCheck = null;

  // Conflict error handline dialog
  public final
  class ConflictErrorHandler extends BaseDialogFragment implements ConfigDialog.ResultListener {

    /**
     * Clears the lock on every dismissal, whatever buttonId was pressed, which undoes the lock
     * taken in showConflictError. The class is an inner class, so it can write the enclosing
     * fragment's field.
     */
    @Override
    public void onDismissed(int buttonId, String data) {
      dialogLocked = false;
    }

    @Override
    public void onShown(String title, AlertDialog dialog) { }
  }

  /**
   * Accepts a null controller and a controller whose activeDialog is null, so callers can pass
   * currentDialog before any dialog was ever shown. dismissAllowingStateLoss also works after the
   * activity has saved its state, where a plain dismiss would throw.
   */
  public static void dismissDialog(DialogController controller) {
    if (controller != null && controller.activeDialog != null) {
      controller.activeDialog.dismissAllowingStateLoss();
    }
  }

  /**
   * Counts the successful job in PrintHelper and analytics by job class and preset, then shows the
   * completion dialog. For example, a SendJob with preset 1 and presetName SEND_TO_MYSELF hits the
   * send-to-myself counters, while preset 1 with any other name, or any other preset, hits the
   * favorite counters.
   */
  public void showJobSuccessDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    // The lock check comes before any counting, so a success that arrives while a prompt is locked
    // records nothing and shows nothing.
    if (dialogLocked) {
      return;
    }
    // Saved before currentDialog is replaced, so the old dialog can be dismissed only once the new
    // controller exists.
    DialogController prevController = currentDialog;

    // Record job button success times
    if (jobData instanceof FaxJob) {
      FaxJob faxJob = (FaxJob) jobData;
      // Objects.equals keeps a null presetName from throwing; such a job simply falls to the
      // favorite counters.
      if (faxJob.preset == 1 && Objects.equals(faxJob.presetName, "DEFAULT_FAX")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_DEFAULT_FAX_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_default_fax_success_times", CNMLDeviceManager.getDefaultDevice());
      } else {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_FAX_FAVORITE_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_fax_favorite_success_times", CNMLDeviceManager.getDefaultDevice());
      }
      PrintHelper.release();
    } else if (jobData instanceof SendJob) {
      SendJob sendJob = (SendJob) jobData;
      if (sendJob.preset == 1 && Objects.equals(sendJob.presetName, "DEFAULT_SEND")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_DEFAULT_SEND_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_default_send_success_times", CNMLDeviceManager.getDefaultDevice());
      } else if (sendJob.preset == 1 && Objects.equals(sendJob.presetName, "SEND_TO_MYSELF")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_SEND_TO_MYSELF_SEND_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_send_to_myself_success_times", CNMLDeviceManager.getDefaultDevice());
      } else {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_SEND_FAVORITE_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_send_favorite_success_times", CNMLDeviceManager.getDefaultDevice());
      }
      PrintHelper.release();
    } else if (jobData instanceof CopyJob) {
      CopyJob copyJob = (CopyJob) jobData;
      if (copyJob.preset == 1 && Objects.equals(copyJob.presetName, "DEFAULT_COPY")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_DEFAULT_COPY_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_default_copy_success_times", CNMLDeviceManager.getDefaultDevice());
      } else if (copyJob.preset == 1 && Objects.equals(copyJob.presetName, "BOTH_SIDE_COPY")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_2SIDED_COPY_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_2sided_copy_success_times", CNMLDeviceManager.getDefaultDevice());
      } else {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_COPY_FAVORITE_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_copy_favorite_success_times", CNMLDeviceManager.getDefaultDevice());
      }
      // Each branch calls release after its single printWithDefault. A job of any class other than
      // FaxJob, SendJob or CopyJob records no counter at all.
      PrintHelper.release();
    }

    // busy is cleared even when no fragment manager is available and no dialog appears.
    busy = false;
    if (fragmentManager != null) {

      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SHOW_MESSAGE_TAG");
      // The completion dialog shares APPOLON_SHOW_MESSAGE_TAG with the message and prompt dialogs.
      // While any of them is on screen, this step is skipped and currentDialog and the previous
      // dialog are left as they are.
      if (fragment == null) {
        // A printing job gets the job-complete layout with the job list and
        // CompleteJobDefaultListener. Any other job gets a text notice with CompleteJobListener.
        if (jobData.printing) {
          DialogController.DialogParams params = new DialogController.DialogParams();
          params.title = null;
          params.message = null;
          params.positiveButton = requireContext().getResources().getString(R.string.lbl_ok);
          params.negativeButton = null;
          params.job = jobData;
          params.service= printData;
          params.contentViewId = R.layout.canon_dialog_job_complete;
          params.jobs = jobs;

          // Show success message
          currentDialog = new DialogController(params);
          currentDialog.listener = new CompleteJobDefaultListener();
        }
        else {
          // Uses the same isDefaultDeviceSupported check that picks the fenvoria or reins path in the
          // cancel handlers.
          final int HEADER_MESSAGE = PrintJob.isDefaultDeviceSupported() ?
              R.string.lbl_notify_send_dev_ncap : R.string.lbl_notify_send_dev_reins;

          DialogController.DialogParams params = new DialogController.DialogParams();
          params.title = null;
          params.message = requireContext().getResources().getString(HEADER_MESSAGE);
          // requireContext on the line above has already thrown if the fragment is detached, so
          // getContext here does not return null.
          params.positiveButton = getContext().getResources().getString(R.string.lbl_ok);
          params.negativeButton = null;
          params.job = jobData;
          params.service= printData;
          params.contentViewId = 0;

          // Show success message
          currentDialog = new DialogController(params);
          currentDialog.listener = new CompleteJobListener();
        }

        // The old dialog is dismissed only on this path, so it stays up when the message tag is
        // already taken.
        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_SHOW_MESSAGE_TAG");
      }
    }
  }

  /**
   * Records the same counters as showJobSuccessDialog but clears busy before counting. It then
   * shows printer-check dialogs instead of completion dialogs: the printer-check layout with
   * PrinterCheckListener for a printing job, or a reins job notice with PrinterCheckJobListener.
   */
  public void showJobFinishedDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }
    DialogController prevController = currentDialog;
    // Unlike the success path, busy is cleared before the counters are recorded. It is still
    // cleared even when no dialog can be shown.
    busy = false;

    // Record job button success times
    if (jobData instanceof FaxJob) {
      FaxJob faxJob = (FaxJob) jobData;
      if (faxJob.preset == 1 && Objects.equals(faxJob.presetName, "DEFAULT_FAX")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_DEFAULT_FAX_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_default_fax_success_times", CNMLDeviceManager.getDefaultDevice());
      } else {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_FAX_FAVORITE_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_fax_favorite_success_times", CNMLDeviceManager.getDefaultDevice());
      }
      PrintHelper.release();
    } else if (jobData instanceof SendJob) {
      SendJob sendJob = (SendJob) jobData;
      if (sendJob.preset == 1 && Objects.equals(sendJob.presetName, "DEFAULT_SEND")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_DEFAULT_SEND_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_default_send_success_times", CNMLDeviceManager.getDefaultDevice());
      } else if (sendJob.preset == 1 && Objects.equals(sendJob.presetName, "SEND_TO_MYSELF")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_SEND_TO_MYSELF_SEND_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_send_to_myself_success_times", CNMLDeviceManager.getDefaultDevice());
      } else {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_SEND_FAVORITE_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_send_favorite_success_times", CNMLDeviceManager.getDefaultDevice());
      }
      PrintHelper.release();
    } else if (jobData instanceof CopyJob) {
      CopyJob copyJob = (CopyJob) jobData;
      if (copyJob.preset == 1 && Objects.equals(copyJob.presetName, "DEFAULT_COPY")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_DEFAULT_COPY_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_default_copy_success_times", CNMLDeviceManager.getDefaultDevice());
      } else if (copyJob.preset == 1 && Objects.equals(copyJob.presetName, "BOTH_SIDE_COPY")) {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_2SIDED_COPY_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_2sided_copy_success_times", CNMLDeviceManager.getDefaultDevice());
      } else {
        PrintHelper.printWithDefault(FeatureKey.JOB_BTN_COPY_FAVORITE_SUCCESS_TIMES);
        AnalyticsLogger.logEventWithDevice("jobbtn_copy_favorite_success_times", CNMLDeviceManager.getDefaultDevice());
      }
      PrintHelper.release();
    }

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SHOW_MESSAGE_TAG");
      if (fragment == null) {
        if (jobData.printing) {
          DialogController.DialogParams params = new DialogController.DialogParams();
          params.title = null;
          params.message = null;
          params.positiveButton = requireContext().getResources().getString(R.string.lbl_ok);
          params.negativeButton = null;
          params.job = jobData;
          params.service= printData;
          params.contentViewId = R.layout.canon_dialog_job_printer_check;
          params.jobs = jobs;

          // Show success message
          currentDialog = new DialogController(params);
          currentDialog.listener = new PrinterCheckListener();
        }
        else {
          DialogController.DialogParams params = new DialogController.DialogParams();
          params.title = null;
          // The notice text here does not depend on isDefaultDeviceSupported, unlike the success
          // dialog's header message.
          params.message = requireContext().getResources().getString(R.string.lbl_notify_send_dev_reins_job);
          params.positiveButton = getContext().getResources().getString(R.string.lbl_ok);
          params.negativeButton = null;
          params.job = jobData;
          params.service= printData;
          params.contentViewId = 0;

          // Show success message
          currentDialog = new DialogController(params);
          currentDialog.listener = new PrinterCheckJobListener();
        }

        // Same order as the success path: the new controller is built first, then the saved one is
        // dismissed, then the new one is shown.
        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_SHOW_MESSAGE_TAG");
      }
    }
  }

  /**
   * Wait dialog with neither button set, opened by the confirmation dialog right after the job is
   * started. Its perform action is empty, and only onCancelAction does any work.
   */
  public void showSendingDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }
    DialogController prevController = currentDialog;

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SHOW_SENDING_TAG");
      if (fragment == null) {
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = null;
        params.positiveButton = null;
        params.negativeButton = null;
        params.job = jobData;
        params.service= printData;
        params.contentViewId = R.layout.canon_dialog_wait;
        currentDialog = new DialogController(params);
        currentDialog.listener = new DialogController.DialogActionListener() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {

          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
            try {
              // On a supported default device cancel sends nothing and only clears busy. Otherwise
              // a paused job is ended with plain endReins and any other job with
              // endReinsWithCancel.
              if(!PrintJob.isDefaultDeviceSupported()) {
                if (jobData.paused) {
                  printData.endReins(new EndLanteDorCommand(jobData));
                } else {
                  printData.endReinsWithCancel(new EndLanteDorWithCancelCommand(jobData));
                }
              }
              // Reached only when the command did not throw. After a failure busy stays set and
              // the error is only logged.
              busy = false;
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "showSendingDialog", e.getMessage());
            }
          }
        };

        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_SHOW_SENDING_TAG");
      }
    }
  }

  /**
   * Connecting dialog with only a Cancel button. On a supported default device, cancelling depends
   * on whether a fenvoria token exists yet.
   */
  public void showConnectingDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    DialogController prevController = currentDialog;

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SHOW_CONNECTING_TAG");
      if (fragment == null) {
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = null;
        params.positiveButton = null;
        params.negativeButton = requireContext().getResources().getString(R.string.lbl_cancel);
        params.job = jobData;

        params.service= printData;
        params.contentViewId = R.layout.canon_dialog_connecting;
        currentDialog = new DialogController(params);
        currentDialog.listener = new DialogController.DialogActionListener() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {

          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
            try {
              if(PrintJob.isDefaultDeviceSupported()) {
                // Without a fenvoria token no EndFenvoriaCommand is sent; the job is only flagged dirty.
                if (jobData.deviceAddress == null) {
                  // Only the flag changes here. The job state is not set to CANCELED_FENVORIA on
                  // this path.
                  jobData.dirty = true;
                }
                else {
                  // The state is set before the end command is issued, so the job already reads
                  // CANCELED_FENVORIA when endFenvoriaOperation receives it.
                  jobData.setJobState(JobProcessState.CANCELED_FENVORIA);
                  printData.endFenvoriaOperation(new EndFenvoriaCommand(jobData));
                }
              }
              else {
                // On other devices cancel always ends reins with cancel, whatever state the job is
                // in.
                printData.endReinsWithCancel(new EndLanteDorWithCancelCommand(jobData));
              }
              busy = false;
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "showSendingDialog", e.getMessage());
            }
          }
        };

        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_SHOW_CONNECTING_TAG");
      }
    }
  }

  /**
   * Progress dialog with only Cancel. The perform handlers of the manuscript, access-code, RAP and
   * scan-continue dialogs show it before starting their step. Because it takes over currentDialog,
   * the calling dialog is the one dismissed through prevController.
   */
  public final void showProgressDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    DialogController prevController = currentDialog;

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SHOW_PROGRESS_TAG");
      if (fragment == null) {
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = null;
        params.positiveButton = null;
        params.negativeButton = requireContext().getResources().getString(R.string.lbl_cancel);
        params.job = jobData;

        params.service= printData;
        params.contentViewId = R.layout.canon_dialog_progress;
        currentDialog = new DialogController(params);
        currentDialog.listener = new DialogController.DialogActionListener() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {

          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
            try {
              // A null job makes cancel do nothing, and busy stays set.
              if (jobData != null) {
                if(PrintJob.isDefaultDeviceSupported()) {
                  jobData.setJobState(JobProcessState.CANCELED_FENVORIA);
                  // A job number of "-1" ends the whole fenvoria operation. Any other number cancels
                  // that job through cancelFenvoriaJobTask. jobNumber must not be null here.
                  if (jobData.jobNumber.equals("-1")) {
                    printData.endFenvoriaOperation(new EndFenvoriaCommand(jobData));
                  }
                  else {
                    CancelFenvoriaJobCommand cancelCommand = new CancelFenvoriaJobCommand(jobData);
                    try {
                      // The cancel is submitted as work on printData.jobExtras. A submit failure
                      // is logged under cancelFenvoriaJob, and busy is still cleared below because
                      // this catch does not rethrow.
                      EnumMapConstructor.getInstance().submitJob(printData.jobExtras, cancelCommand);
                    } catch (Exception e) {
                      CNMLACmnLog.outObjectError(printData, "cancelFenvoriaJob", e.getMessage());
                    }
                  }
                }
                else {
                  printData.endReinsWithCancel(new EndLanteDorWithCancelCommand(jobData));
                }
                // Cleared for both device kinds, but only when the chosen command did not throw.
                busy = false;
              }
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "showProgressDialog", e.getMessage());
            }
          }
        };

        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_SHOW_PROGRESS_TAG");
      }
    }
  }

  /**
   * OK/Cancel dialog on the manuscript preview layout. OK records the set-manuscript step and
   * cancel ends the operation, both split by isDefaultDeviceSupported.
   */
  public void showSetManuscriptDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    DialogController prevController = currentDialog;

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SET_MANUSCRIPT_TAG");
      if (fragment == null) {
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = null;
        params.positiveButton = requireContext().getResources().getString(R.string.lbl_ok);
        params.negativeButton = getContext().getResources().getString(R.string.lbl_cancel);
        params.job = jobData;

        params.service= printData;
        params.contentViewId = R.layout.canon_dialog_preview_manuscript;
        currentDialog = new DialogController(params);
        currentDialog.listener = new DialogController.DialogActionListener() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
            try {
              JobResultHolderU holder = new JobResultHolderU(3);
              holder.action = JobAction.SET_MANUSCRIPT;
              holder.result = jobData;
              // The progress dialog replaces this one before the step starts, so it stays on
              // screen even if the submit below fails.
              showProgressDialog(jobData, printData);

              // On a supported device the step is only recorded on the job (state SET_MANUSCRIPT
              // and hasDocument) and no work is submitted here. Otherwise a SET_MANUSCRIPT holder
              // carrying the job goes to printData.jobStatusExtra.
              if(PrintJob.isDefaultDeviceSupported()) {
                jobData.setJobState(JobProcessState.SET_MANUSCRIPT);
                jobData.hasDocument = true;
              }
              else {
                try {
                  EnumMapConstructor.getInstance().submitTask(printData.jobStatusExtra, holder);
                } catch (Exception e) {
                  CNMLACmnLog.outObjectError(printData, "setManuscript", e.getMessage());
                  // Rethrown, so the outer catch logs the same failure a second time under the
                  // dialog's own tag.
                  throw e;
                }
              }
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "updateSetManuscriptDialog", e.getMessage());
            }
          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
            try {
              if(PrintJob.isDefaultDeviceSupported()) {
                // The state is set before endFenvoriaOperation, as in the connecting and progress
                // cancels.
                jobData.setJobState(JobProcessState.CANCELED_FENVORIA);
                printData.endFenvoriaOperation(new EndFenvoriaCommand(jobData));
              }
              else {
                printData.endReinsWithCancel(new EndLanteDorWithCancelCommand(jobData));
              }
              busy = false;
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "updateSetManuscriptDialog", e.getMessage());
            }
          }
        };

        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_SET_MANUSCRIPT_TAG");
      }
    }
  }

  /**
   * Asks for confirmation before running the job. OK starts it and switches to the sending dialog,
   * and Cancel ends the fenvoria operation or the reins session.
   */
  public void showPerformConfirmationDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    DialogController prevController = currentDialog;

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_PERFORM_CONFIRMATION_TAG");
      if (fragment == null) {
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = getString(R.string.lbl_should_perform_x);
        params.positiveButton = requireContext().getResources().getString(R.string.lbl_ok);
        params.negativeButton = getContext().getResources().getString(R.string.lbl_cancel);
        params.job = jobData;

        params.service= printData;
        params.contentViewId = 0;
        currentDialog = new DialogController(params);
        currentDialog.listener = new DialogController.DialogActionListener() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
            try {
              if(PrintJob.isDefaultDeviceSupported()) {
                // The state is set to PERFORMING_FENVORIA before performFenvoria is called with
                // the job.
                jobData.setJobState(JobProcessState.PERFORMING_FENVORIA);
                printData.performFenvoria(new PerformFenvoriaJobCommand("", jobData));
              }
              else {
                PerformJobCommand performCommand = new PerformJobCommand(jobData);
                try {
                  // On other devices a PerformJobCommand is submitted to printData.jobStatus,
                  // which is a different target from the jobStatusExtra used by the holder-based
                  // steps.
                  EnumMapConstructor.getInstance().submitTask(printData.jobStatus, performCommand);
                } catch (Exception e) {
                  // Logged but not rethrown, so the sending dialog below still appears after a
                  // failed submit.
                  CNMLACmnLog.outObjectError(printData, "performSolrenex", e.getMessage());
                }
              }

              // Shown last, so it replaces this confirmation dialog as currentDialog.
              showSendingDialog(jobData, printData);
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "showConfirmationDialog", e.getMessage());
            }
          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
            try {
              if(PrintJob.isDefaultDeviceSupported()) {
                jobData.setJobState(JobProcessState.CANCELED_FENVORIA);
                printData.endFenvoriaOperation(new EndFenvoriaCommand(jobData));
              }
              else {
                printData.endReinsWithCancel(new EndLanteDorWithCancelCommand(jobData));
              }
              // Not reached if the end command throws. In that case busy keeps its value and the
              // error is only logged.
              busy = false;
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "showConfirmationDialog", e.getMessage());
            }
          }
        };

        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_PERFORM_CONFIRMATION_TAG");
      }
    }
  }

  /**
   * Shows the list of conflicting settings for the job type and blocks all other dialogs until
   * ConflictErrorHandler sees it dismissed. The jobData parameter is not used.
   */
  public void showConflictError(PrintJob jobData, JobType type, Map<String, String> errors) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }
    // Taken before the dialog is created, so nothing can replace the conflict dialog while it is
    // shown.
    dialogLocked = true;

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_CONFLICT_ERROR_TAG");
      if (fragment == null) {
        int positiveButton = R.string.lbl_ok;

        // A new handler is passed on every call. Its onDismissed is what releases the lock.
        ConflictSettingsDialog.newInstance(new ConflictErrorHandler(), positiveButton, 0, type, errors)
            .showDialog(fragmentManager, "APPOLON_CONFLICT_ERROR_TAG");
      }
    }
    // The step dialog is dismissed after the conflict dialog is requested, but currentDialog keeps
    // its reference.
    dismissDialog(currentDialog);
  }

  /**
   * Shows a plain message with OK, held in pendingDialog. It locks out every other dialog until OK
   * is pressed, and OK also clears busy.
   */
  public void showMessageDialog(PrintJob jobData, JobData printData, String message) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SHOW_MESSAGE_TAG");
      if (fragment == null) {
        // Locked only after the tag check passes, so a call that finds the message tag taken
        // changes nothing.
        dialogLocked = true;
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = message;
        params.positiveButton = requireContext().getResources().getString(R.string.lbl_ok);
        params.negativeButton = null;
        params.job = jobData;

        params.service= printData;
        params.contentViewId = 0;
        pendingDialog = new DialogController(params);
        pendingDialog.listener = new DialogController.DialogActionListener() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
            busy = false;
            // The cancel handler below clears neither the lock nor busy, so only OK releases them.
            dialogLocked = false;
          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
          }
        };

        // The step dialog is dismissed after the prompt is built, and currentDialog is not
        // reassigned.
        dismissDialog(currentDialog);

        pendingDialog.showDialog(fragmentManager, "APPOLON_SHOW_MESSAGE_TAG");
      }
    }
  }

  /**
   * Password dialog on the login layout. It is wired through accessCodeHandler rather than
   * listener, and reached from showAccessCodePrompt.
   */
  public void showAccessCodeDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    DialogController prevController = currentDialog;

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SEND_ACCESS_CODE_TAG");
      if (fragment == null) {
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = getString(R.string.lbl_send_access_code);
        params.message = null;
        params.positiveButton = requireContext().getResources().getString(R.string.lbl_ok);
        params.negativeButton = getContext().getResources().getString(R.string.lbl_cancel);
        params.job = jobData;

        params.service = printData;
        params.contentViewId = R.layout.canon_dialog_login_password;
        currentDialog = new DialogController(params);
        currentDialog.accessCodeHandler = new DialogController.AccessCodeHandler() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
            try {
              showProgressDialog(jobData, printData);
              // The progress dialog is shown before the generate request, so it replaces this
              // dialog even if the request throws.
              printData.generateReins(new GenerateSolreNexCommand(jobData));
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "updateSetManuscriptDialog", e.getMessage());
            }
          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
            try {
              // Cancel always ends reins with cancel and never checks isDefaultDeviceSupported.
              printData.endReinsWithCancel(new EndLanteDorWithCancelCommand(jobData));
              busy = false;
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "updateSetManuscriptDialog", e.getMessage());
            }
          }
        };

        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_SEND_ACCESS_CODE_TAG");
      }
    }
  }

  /**
   * First step of the access-code flow: a locked message whose OK opens the password dialog. Its
   * cancel handler does nothing.
   */
  public final void showAccessCodePrompt(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SHOW_MESSAGE_TAG");
      if (fragment == null) {
        dialogLocked = true;
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = getString(R.string.lbl_prompt_for_access_code);
        params.positiveButton = requireContext().getResources().getString(R.string.lbl_ok);
        params.negativeButton = null;
        params.job = jobData;

        params.service= printData;
        params.contentViewId = 0;
        pendingDialog = new DialogController(params);
        pendingDialog.listener = new DialogController.DialogActionListener() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
            // Must be cleared first, because showAccessCodeDialog returns at once while
            // dialogLocked is true.
            dialogLocked = false;
            showAccessCodeDialog(jobData, printData);
          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
          }
        };

        dismissDialog(currentDialog);

        pendingDialog.showDialog(fragmentManager, "APPOLON_SHOW_MESSAGE_TAG");
      }
    }
  }

  /**
   * RAP password dialog on the rap layout, wired through rapPasswordHandler and reached from
   * showRapPassPrompt.
   */
  public void showRapPassDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    DialogController prevController = currentDialog;

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_RAP_PASS_TAG");
      if (fragment == null) {
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = null;
        params.positiveButton = requireContext().getResources().getString(R.string.id_string00191);
        params.negativeButton = requireContext().getResources().getString(R.string.lbl_cancel);
        params.job = jobData;

        params.service= printData;
        params.contentViewId = R.layout.canon_dialog_rap;
        currentDialog = new DialogController(params);
        currentDialog.rapPasswordHandler = new DialogController.RapPasswordHandler() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
            try {
              JobResultHolderU holder = new JobResultHolderU(3);
              holder.action = JobAction.START_RAP;
              holder.result = jobData;
              showProgressDialog(jobData, printData);
              // A START_RAP holder carrying the job goes to printData.jobStatusExtra. No device
              // check is made here, and a submit failure is only logged by the outer catch.
              EnumMapConstructor.getInstance().submitTask(printData.jobStatusExtra, holder);
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "updateSetManuscriptDialog", e.getMessage());
            }
          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
            try {
              // Like the access-code dialog, cancel ends reins with cancel on every device kind.
              printData.endReinsWithCancel(new EndLanteDorWithCancelCommand(jobData));
              busy = false;
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "updateSetManuscriptDialog", e.getMessage());
            }
          }
        };

        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_RAP_PASS_TAG");
      }
    }
  }

  /**
   * Locked prompt saying a RAP password is needed. Its OK opens showRapPassDialog.
   */
  public void showRapPassPrompt(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SHOW_MESSAGE_TAG");
      if (fragment == null) {
        dialogLocked = true;
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = getString(R.string.lbl_rap_password_required_x);
        params.positiveButton = requireContext().getResources().getString(R.string.lbl_ok);
        params.negativeButton = null;
        params.job = jobData;

        params.service= printData;
        params.contentViewId = 0;
        pendingDialog = new DialogController(params);
        pendingDialog.listener = new DialogController.DialogActionListener() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
            // Cleared before showRapPassDialog for the same reason as in the access-code prompt: a
            // locked call would return without showing.
            dialogLocked = false;
            showRapPassDialog(jobData, printData);
          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
          }
        };

        dismissDialog(currentDialog);

        pendingDialog.showDialog(fragmentManager, "APPOLON_SHOW_MESSAGE_TAG");
      }
    }
  }

  /**
   * Asks whether to scan another page. OK submits a CONTINUE_SCANNING holder after showing
   * progress, and Cancel ends reins with cancel.
   */
  public void showScanContinueDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    DialogController prevController = currentDialog;

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SCAN_CONTINUE_TAG");
      if (fragment == null) {
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = null;
        params.positiveButton = requireContext().getResources().getString(R.string.id_string00290);
        params.negativeButton = getContext().getResources().getString(R.string.lbl_cancel);
        params.job = jobData;

        params.service= printData;
        params.contentViewId = R.layout.canon_dialog_scan_continue;
        currentDialog = new DialogController(params);
        currentDialog.scanContinueHandler = new DialogController.ScanContinueHandler() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
            try {
              // The dialog is closed here directly. showProgressDialog then dismisses the saved
              // currentDialog as well.
              dialog.dismiss();

              JobResultHolderU holder = new JobResultHolderU(3);
              holder.action = JobAction.CONTINUE_SCANNING;
              holder.result = jobData;
              showProgressDialog(jobData, printData);
              // Submitted to printData.jobStatusExtra like the other holder steps. A failure
              // leaves the progress dialog on screen and is only logged.
              EnumMapConstructor.getInstance().submitTask(printData.jobStatusExtra, holder);
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "updateScanContinueDialog", e.getMessage());
            }
          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
            try {
              printData.endReinsWithCancel(new EndLanteDorWithCancelCommand(jobData));
              busy = false;
            }
            catch (Exception e) {
              CNMLACmnLog.outObjectError(this, "updateScanContinueDialog", e.getMessage());
            }
          }
        };

        dismissDialog(prevController);
        currentDialog.showDialog(fragmentManager, "APPOLON_SCAN_CONTINUE_TAG");
      }
    }
  }

  /**
   * Asks whether to continue with a self-signed certificate. Continue stores the checkbox choice
   * on the default device and requests a fenvoria token on NCAP platforms or reins otherwise. It then
   * shows the connecting dialog and reports true to certificateCheck. Cancel reports false.
   */
  public final void showSkipCheckCertificateDialog(PrintJob jobData, JobData printData) {
    FragmentManager fragmentManager = getActivityFragmentManager();
    if (dialogLocked) {
      return;
    }

    if (fragmentManager != null) {
      Fragment fragment = fragmentManager.findFragmentByTag("APPOLON_SHOW_MESSAGE_TAG");
      if (fragment == null) {
        dialogLocked = true;
        DialogController.DialogParams params = new DialogController.DialogParams();
        params.title = null;
        params.message = getString(R.string.lbl_list_options_self_signed_certificate);
        params.positiveButton = requireContext().getResources().getString(R.string.btn_continue);
        params.negativeButton = requireContext().getResources().getString(R.string.lbl_cancel);
        params.job = jobData;

        params.service= printData;
        params.contentViewId = R.layout.customconfigdialog_checkbox;

        pendingDialog = new DialogController(params);
        pendingDialog.listener = new DialogController.DialogActionListener() {
          @Override
          public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
            final CheckBox popupCheckBox = dialog.findViewById(R.id.config_checkbox_item);
            CNMLDevice currentDevice = CNMLDeviceManager.getDefaultDevice();
            // Any default device that is not a CanonDevice, including no device, reports false and
            // unlocks without sending a request.
            if (!(currentDevice instanceof CanonDevice)) {
              certificateCheck.notifyListener(false);
              dialogLocked = false;
              return;
            }
            CanonDevice device = (CanonDevice) currentDevice;
            // Without the checkbox view the choice is not stored or saved, but the flow still goes
            // on.
            if (popupCheckBox != null) {
              device.setAllowsSelfSignedCertificate(popupCheckBox.isChecked());
              device.setConfirmedSelfSignedCertificate(true);
              CNMLDeviceManager.savePreference();
            }
            // Cleared before showConnectingDialog below, which would otherwise return without
            // showing anything.
            dialogLocked = false;

            if (device.isNcapPlatform()) {
              // Only the NCAP path clears hasPreview, then requests a token using the device's
              // remote access password.
              jobData.hasPreview = false;
              GetFenvoriaTokenCommand fenvoriaTokenCommand = new GetFenvoriaTokenCommand(device.getRemoteAccessPassword(), jobData);
              // A null printData skips the request, yet the connecting dialog is still shown and
              // true is still reported.
              if (printData != null) {
                try {
                  printData.getFenvoriaToken(fenvoriaTokenCommand);
                } catch (Exception e) {
                  CNMLACmnLog.outObjectError(this, "showSkipCheckCertificateDialog", e.getMessage());
                }
              }
            } else {
              GenerateSolreNexCommand generateCommand = new GenerateSolreNexCommand(jobData);
              if (printData != null) {
                try {
                  printData.generateReins(generateCommand);
                } catch (Exception e) {
                  CNMLACmnLog.outObjectError(this, "showSkipCheckCertificateDialog", e.getMessage());
                }
              }
            }
            showConnectingDialog(jobData, printData);
            // True is reported even if the token or reins request threw, since those failures are
            // only logged.
            certificateCheck.notifyListener(true);
          }

          @Override
          public void onCancelAction(PrintJob jobData, JobData printData) {
            certificateCheck.notifyListener(false);
            dialogLocked = false;
          }
        };
        // Dismisses the step dialog. The certificate prompt itself is tracked in pendingDialog,
        // not currentDialog.
        dismissDialog(currentDialog);
        pendingDialog.showDialog(fragmentManager, "APPOLON_SHOW_MESSAGE_TAG");
      }
    }
  }


}
