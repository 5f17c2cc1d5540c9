/*
 * Dispatches a LiveData change for a PrinterConnectActivity by kind: 0 for IJCopyActivity, 1 for
 * PrinterMainActivity and any other value for SearchPrinterActivity, with the activity cast to
 * match. Kind 0 ignores the value and passes the repository's shouldPromptResolution result to an
 * ActionObserver. Kind 1 shows the force confirm dialog for a SHOW ForceDialogEvent. Every other
 * kind asks the presenter to recheck the network.
 */
package app.ui.handlers;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.printer.dialog.ConfirmDialogFragment;
import app.webarchive.ForceDialogEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class CopyPrinterObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity activity;

    public CopyPrinterObserver(PrinterConnectActivity printerConnectActivity, int kind) {
        this.kind = kind;
        this.activity = printerConnectActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        PrinterConnectActivity printerConnectActivity = this.activity;
        switch (this.kind) {
            case 0:
                IJCopyActivity iJCopyActivity = (IJCopyActivity) printerConnectActivity;
                // A MutableLiveData built with a value holds it at once, so the new observer
                // receives it as soon as the activity is at least started; each call here
                // registers a fresh LiveData and a fresh observer.
                new MutableLiveData<>(iJCopyActivity.viewModel.repository.shouldPromptResolution()).observe(iJCopyActivity, new ActionObserver(iJCopyActivity, 0));
                return;
            case 1:
                ForceDialogEvent event = (ForceDialogEvent) value;
                int requestCode = PrinterMainActivity.zeroValue;
                PrinterMainActivity printerMainActivity = (PrinterMainActivity) printerConnectActivity;
                printerMainActivity.getClass();
                if (event.action == ForceDialogEvent.ForceDialogAction.SHOW) {
                    new ConfirmDialogFragment();
                    ConfirmDialogFragment.newInstance(event.payload).show(printerMainActivity.getSupportFragmentManager(), "paper_setting_force_dialog");
                    return;
                }
                return;
            default:
                ((SearchPrinterActivity) printerConnectActivity).presenter.onRecheckNetwork();
                return;
        }
    }
}
