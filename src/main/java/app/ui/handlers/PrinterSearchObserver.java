/*
 * Handles a LiveData change for a PrinterConnectActivity by kind. Kind 0 takes a CheckStateEvent
 * for an IJCopyActivity and acknowledges the repository settings only when the state is CHECKED,
 * without reading any prompt value. Any other kind ignores the value and asks the
 * SearchPrinterActivity presenter to retry.
 */
package app.ui.handlers;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;
import app.meta.CheckStateEvent;

public final class PrinterSearchObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity activity;

    public PrinterSearchObserver(PrinterConnectActivity printerConnectActivity, int kind) {
        this.kind = kind;
        this.activity = printerConnectActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        PrinterConnectActivity printerConnectActivity = this.activity;
        switch (this.kind) {
            case 0:
                CheckStateEvent checkStateEvent = (CheckStateEvent) value;
                int requestCode = IJCopyActivity.NONE;
                IJCopyActivity iJCopyActivity = (IJCopyActivity) printerConnectActivity;
                iJCopyActivity.getClass();
                // Any state other than CHECKED falls through to return with nothing changed.
                if (checkStateEvent.getState() == CheckStateEvent.CheckStateValue.CHECKED) {
                    iJCopyActivity.viewModel.repository.onSettingsAcknowledged();
                    return;
                }
                return;
            default:
                ((SearchPrinterActivity) printerConnectActivity).presenter.onRetry();
                return;
        }
    }
}
