/*
 * Click handler for the scan-continue dialog that runs the host's continue handler once and then
 * marks the job as ready to trigger. It acts only while the host shows the matching layout, and it
 * passes the host's active dialog, job and service to the handler.
 */
package app.job.dialog;

import android.view.View;

import app.print.model2.JobProcessState;
import app.print.model2.PrintJob;
import app.job.JobData;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ScanContinueClickListener
    implements View.OnClickListener
{
    public final DialogController host;

    /**
     * Set before any checks, so a click that fails the layout check also uses up the listener.
     */
    public boolean clicked;

    public ScanContinueClickListener(DialogController dialogcontroller)
    {
        host = dialogcontroller;
        clicked = false;
    }

    @Override
    public final void onClick(View view)
    {
        if (!clicked)
        {
            clicked = true;
            // When the host's content view is any other layout, the click has no further effect.
            if (host.contentViewId == R.layout.dialog_scan_continue_click_listener)
            {
                DialogController.ScanContinueHandler handler = host.scanContinueHandler;
                PrintJob printjob = host.job;
                JobData jobdata = host.service;

                try
                {
                    // The host's active dialog must be non-null here; otherwise the exception is
                    // caught and logged below.
                    handler.onPerformAction(host.activeDialog.getDialog(), printjob, jobdata);
                    // The state moves to PROCESSING_DO_TRIGGER only after onPerformAction
                    // returns. On an exception the state is unchanged, the error is only logged,
                    // and clicked stays true, so the button cannot retry.
                    printjob.setJobState(JobProcessState.PROCESSING_DO_TRIGGER);
                    return;
                }
                catch (Exception exception)
                {
                    CNMLACmnLog.outObjectError(handler, "updateScanContinueDialog", exception.getMessage());
                }
            }
        }
    }
}
