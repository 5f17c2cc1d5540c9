/*
 * Handles a LiveData change for a PrinterConnectActivity by kind. Kind 0 parses the value as a URI
 * and opens it through the IJCopyActivity's uriHandler. Kind 1 shows the checkbox paper-setting
 * dialog on a PrinterMainActivity for a SHOW ForceDialogEvent. Any other kind ignores the value
 * and asks the SearchPrinterActivity presenter to retry. The activity is cast to match the kind,
 * so a mismatch throws ClassCastException.
 */
package app.ui.handlers;

import android.net.Uri;

import androidx.lifecycle.Observer;

import app.printer.dialog.CheckboxConfirmDialogFragment;
import app.webarchive.ForceDialogEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class PrinterUrlObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity activity;

    public PrinterUrlObserver(PrinterConnectActivity printerConnectActivity, int kind) {
        this.kind = kind;
        this.activity = printerConnectActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        PrinterConnectActivity printerConnectActivity = this.activity;
        switch (this.kind) {
            case 0:
                ((IJCopyActivity) printerConnectActivity).uriHandler.open(Uri.parse((String) value));
                return;
            case 1:
                ForceDialogEvent event = (ForceDialogEvent) value;
                int requestCode = PrinterMainActivity.zeroValue;
                PrinterMainActivity printerMainActivity = (PrinterMainActivity) printerConnectActivity;
                printerMainActivity.getClass();
                if (event.action == ForceDialogEvent.ForceDialogAction.SHOW) {
                    new CheckboxConfirmDialogFragment();
                    // This shows the checkbox dialog under paper_setting_change_dialog, while kind
                    // 1 of CopyPrinterObserver shows ConfirmDialogFragment under
                    // paper_setting_force_dialog.
                    CheckboxConfirmDialogFragment.newInstance(event.payload).show(printerMainActivity.getSupportFragmentManager(), "paper_setting_change_dialog");
                    return;
                }
                return;
            default:
                ((SearchPrinterActivity) printerConnectActivity).presenter.onRetry();
                return;
        }
    }
}
