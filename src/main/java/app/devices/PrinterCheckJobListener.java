/*
 * Requests the job list for the job's kind when OK is pressed on the reins job notice, which
 * JobDialogs.showJobFinishedDialog shows for a job that is not printing. Copy is the default kind,
 * and cancel does nothing.
 */
package app.devices;

import android.app.Dialog;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.job.JobData;
import app.job.dialog.DialogController;
import app.job2.GetJobListCommand;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.JobType;
import app.print.model2.PrintJob;
import app.print.model2.SendJob;

public final class PrinterCheckJobListener implements DialogController.DialogActionListener {
  @Override
  public void onPerformAction(Dialog dialog, PrintJob jobData, JobData printData) {
    try {
      JobType type = JobType.Copy;
      // Only FaxJob and SendJob change the type. A null job or any other class keeps Copy.
      if (!(jobData instanceof CopyJob)) {
        if (jobData instanceof FaxJob) {
          type = JobType.Fax;
        }
        else if (jobData instanceof SendJob) {
          type = JobType.Send;
        }
      }

      printData.getJobList(new GetJobListCommand(type));
    }
    catch (Exception e) {
      // Failures, including a null printData, are logged under showPrinterCheckJobDialog and do
      // not reach the dialog.
      CNMLACmnLog.outObjectError(this, "showPrinterCheckJobDialog", e.getMessage());
    }
  }

  @Override
  public void onCancelAction(PrintJob jobData, JobData printData) {
    // Do nothing
  }
}
