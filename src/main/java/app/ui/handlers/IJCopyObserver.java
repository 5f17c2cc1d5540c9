/*
 * Observer shared by two screens and typed on Object because the payload differs by kind. Kind 0
 * treats target as an IJCopyActivity and value as a ForceDialogEvent, and shows a confirmation
 * dialog on SHOW. Any other kind treats target as a SearchPrinterActivity and calls its
 * presenter's onHelp.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import app.printer.dialog.ConfirmDialogFragment;
import app.webarchive.ForceDialogEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class IJCopyObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity target;
    public IJCopyObserver(PrinterConnectActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }
    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                ForceDialogEvent forceDialogEvent = (ForceDialogEvent) value;
                int i = IJCopyActivity.NONE;
                IJCopyActivity iJCopyActivity = (IJCopyActivity) target;
                iJCopyActivity.getClass();
                // Only SHOW opens the dialog, tagged paper_setting_force_dialog; every other
                // action is ignored, so this observer never dismisses the dialog itself.
                if (forceDialogEvent.action == ForceDialogEvent.ForceDialogAction.SHOW) {
                    new ConfirmDialogFragment();
                    ConfirmDialogFragment.newInstance(forceDialogEvent.data).show(iJCopyActivity.getSupportFragmentManager(), "paper_setting_force_dialog");
                    return;
                }
                return;
            }
            default:
                // The cast to Void checks only the payload type; the value itself is not used.
                Void unused = (Void) value;
                ((SearchPrinterActivity) target).presenter.onHelp();
                return;
        }
    }
}
