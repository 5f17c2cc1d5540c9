/*
 * Observer of ForceDialogEvent values for the print preview activity: a SHOW action opens a
 * ConfirmDialogFragment built from the event's data through the activity's fragment manager.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import app.printer.dialog.ConfirmDialogFragment;
import app.webarchive.ForceDialogEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrintPreviewActivity;

public final class PrintPreviewForceDialogObserver implements Observer<ForceDialogEvent> {
    public final PrintPreviewActivity activity;
    public PrintPreviewForceDialogObserver(PrintPreviewActivity activity) { this.activity = activity; }
    @Override
    public final void onChanged(ForceDialogEvent forceDialogEvent) {
        int i = PrintPreviewActivity.NO_OFFSET;
        PrintPreviewActivity printPreviewActivity = this.activity;
        printPreviewActivity.getClass();
        // Every action other than SHOW is ignored, so this observer opens the dialog but never
        // closes it, as IJCopyObserver does for kind 0.
        if (forceDialogEvent.action == ForceDialogEvent.ForceDialogAction.SHOW) {
            new ConfirmDialogFragment();
            ConfirmDialogFragment.newInstance(forceDialogEvent.data).show(printPreviewActivity.getSupportFragmentManager(), "paper_setting_force_dialog");
        }
    }
}
