/*
 * Cancel handler for the printing screen. It disables the cancel text and flags the print service
 * as cancelled. If a task is running, it cancels it, first sending status 12 when the task reports
 * status 7. With no task it sends status 12 directly.
 */
package app.printing2;

import android.view.View;

import print.session.BaseSession;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;

public final class CancelPrintClickListener implements View.OnClickListener {
    public final IJPrintingActivity activity;

    public CancelPrintClickListener(IJPrintingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        IJPrintingActivity printingActivity = this.activity;
        // Disabled first, so further taps cannot repeat the cancel.
        printingActivity.cancelTextView.setEnabled(false);
        PrintService printService = printingActivity.getPrintService();
        printService.cancelled = true;
        BaseSession task = printService.currentTask;
        if (task != null) {
            if (task.getStatus() == 7) {
                printService.sendStatus(12);
            }
            printService.currentTask.cancel();
            return;
        }
        printService.sendStatus(12);
    }
}
